/*
 * Redirects the single getPixelRGBA call in the octopus color registry's pixelABGR method. The
 * pixel is read with getPixelARGB and converted with ARGB.toABGR, and the method receives that
 * value in place of the original call's result.
 */
package com.raldelor.mixin.client;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Reads the sprite pixel through the ARGB accessor and converts it to ABGR.
 */
@Pseudo
@Mixin(targets = "com.github.alexthe666.alexsmobs.client.render.OctopusColorRegistry", remap = false)
public abstract class OctopusPixelFormatClientMixin {
    /**
     * require and allow of 1 mean the mixin applies only if pixelABGR has exactly one such call.
     */
    @Redirect(
        method = "pixelABGR(Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;II)I",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;getPixelRGBA(III)I", remap = false),
        require = 1, allow = 1, remap = false
    )
    private static int primalrealms$legacySpritePixel(TextureAtlasSprite sprite, int level, int x, int y) {
        // The red and blue bytes swap. For example, ARGB 0xFF112233 becomes ABGR 0xFF332211, with
        // alpha and green unchanged.
        return ARGB.toABGR(sprite.getPixelARGB(level, x, y));
    }
}
