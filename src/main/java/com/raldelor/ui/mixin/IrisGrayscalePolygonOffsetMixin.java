/*
 * Runs once, after the static initializer of the Iris pipeline registry has filled its two static
 * shader maps. It hands both maps and the grayscale text pipeline plus its polygon-offset variant
 * to GrayscalePipelineMappings.complete, and logs one line only when that call returns true.
 */
package com.raldelor.ui.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.raldelor.ui.compat.GrayscalePipelineMappings;

import it.unimi.dsi.fastutil.Function;

import java.util.Map;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.minecraft.client.renderer.RenderPipelines;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.IrisPipelines", remap = false)
public abstract class IrisGrayscalePolygonOffsetMixin {
    @Shadow(remap = false) @Final private static Map<RenderPipeline, Function<IrisRenderingPipeline, ShaderKey>> coreShaderMap;
    @Shadow(remap = false) @Final private static Map<RenderPipeline, Function<IrisRenderingPipeline, ShaderKey>> coreShaderMapShadow;

    /**
     * Injecting at the TAIL of <clinit> means the static initializer has already put its entries
     * into both maps when the helper reads them, and require = 1 makes startup fail if the hook
     * cannot be applied.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), remap = false, require = 1)
    private static void primalrealms$completeGrayscaleOffsetMappings(CallbackInfo info) {
        if (GrayscalePipelineMappings.complete(
                coreShaderMap,
                coreShaderMapShadow,
                RenderPipelines.TEXT_GRAYSCALE,
                RenderPipelines.TEXT_GRAYSCALE_POLYGON_OFFSET)) {
            LoggerFactory.getLogger("PrimalRealmsGraphics")
                    .info("Completed Iris grayscale polygon-offset font mappings using existing contextual functions");
        }
    }
}
