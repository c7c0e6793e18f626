/*
 * Fits the fishing minigame to the window. At the start of each background pass it measures how
 * far the artwork reaches around its drawing origin and asks MinigameViewportFit for an offset and
 * a scale, then stores the result. Later in the same method, two argument rewrites put that offset
 * into the second translate call and that scale into the first scale call.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.MinigameViewportFit;
import com.wdiscute.starcatcher.SCConfig;
import com.wdiscute.starcatcher.minigame.FishingMinigameScreen;
import com.wdiscute.starcatcher.registry.SCKeymappings;
import com.wdiscute.utils.ScreenUtils;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Pseudo
@Mixin(targets = "com.wdiscute.starcatcher.minigame.FishingMinigameScreen", remap = false)
abstract class StarcatcherMinigameFitMixin extends Screen {
    /**
     * Written at the head of each extractBackground call and read by both rewrites later in that
     * call. While it is null, the original arguments pass through.
     */
    @Unique
    private MinigameViewportFit.Fit primalrealms$minigameFit;

    protected StarcatcherMinigameFitMixin(Component title) {
        super(title);
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), remap = false)
    private void fitArtwork(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Casting through Object reaches the target's fields, since this class is not its subtype
        // at compile time.
        FishingMinigameScreen screen = (FishingMinigameScreen) (Object) this;
        // The handle can point in any direction, so its reach bounds a circle around the origin
        float handleReach = 80;
        if (screen.handle != null) {
            // Each axis takes the larger of the texture's offset from 16 by 48 and that pivot
            // itself. A 128 by 128 handle gives hypot(112, 80) ≈ 137.6, while a 64 by 64 one gives
            // about 67.9, so the reach stays 80.
            handleReach = Math.max(handleReach,
                    (float) Math.hypot(Math.max(16, Math.abs(screen.handle.textureWidth() - 16)),
                    Math.max(48, Math.abs(screen.handle.textureHeight() - 48))));
        }
        // With a reach of 137.6, the box becomes left -171, top -137.6, right 137.6, bottom 137.6.
        float contentLeft = Math.min(-171, -handleReach);
        float contentTop = Math.min(-116, -handleReach);
        float contentRight = Math.max(80, handleReach);
        float contentBottom = Math.max(126, handleReach);
        if (screen.tank != null) {
            // Edges sit at texture size minus 150 and 58, so a 256-wide texture pushes the right
            // edge to 106.
            contentRight = Math.max(contentRight, screen.tank.textureWidth() - 150);
            contentBottom = Math.max(contentBottom, screen.tank.textureHeight() - 58);
        }
        ScreenUtils.Image gold = FishingMinigameScreen.GOLD_OUTLINE;
        if (gold != null) {
            contentRight = Math.max(contentRight, gold.textureWidth() - 150);
            contentBottom = Math.max(contentBottom, gold.textureHeight() - 58);
        }
        // The hit key's label adds half its width plus 4.
        contentRight = Math.max(contentRight, font.width(SCKeymappings.MINIGAME_HIT.getKey().getDisplayName()) / 2f + 4f);
        primalrealms$minigameFit = MinigameViewportFit.fit(width, height, (float) SCConfig.MINIGAME_X_OFFSET.getAsDouble(),
                (float) SCConfig.MINIGAME_Y_OFFSET.getAsDouble(), (float) SCConfig.MINIGAME_RENDER_SCALE.getAsDouble(),
                contentLeft, contentTop, contentRight, contentBottom);
    }

    /**
     * Ordinal 1 selects the method's second translate call.
     */
    @ModifyArgs(method = "extractBackground", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;translate(FF)Lorg/joml/Matrix3x2f;", ordinal = 1), remap = false)
    private void fitOrigin(Args args) {
        MinigameViewportFit.Fit fit = primalrealms$minigameFit;
        if (fit != null) {
            args.set(0, fit.offsetX());
            args.set(1, fit.offsetY());
        }
    }

    @ModifyArgs(method = "extractBackground", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;scale(FF)Lorg/joml/Matrix3x2f;", ordinal = 0), remap = false)
    private void fitScale(Args args) {
        MinigameViewportFit.Fit fit = primalrealms$minigameFit;
        if (fit != null) {
            args.set(0, fit.scale());
            args.set(1, fit.scale());
        }
    }
}
