/*
 * Redirects the final pass's glCopyTexSubImage2D call so that D3D12ImageCopy.tryCopy is tried
 * first with the same eight arguments. @Pseudo lets the mixin load when the target class is
 * absent, and require = 1 makes injection fail if no matching call is found.
 */
package com.raldelor.graphics.mixin;

import com.raldelor.graphics.D3D12ImageCopy;

import org.lwjgl.opengl.GL46C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.FinalPassRenderer", remap = false)
public abstract class IrisFinalPassCopyImageMixin {
    @Redirect(
        method = "renderFinalPass()V",
        require = 1,
        at = @At(
            value = "INVOKE",
            target = "Lorg/lwjgl/opengl/GL46C;glCopyTexSubImage2D(IIIIIIII)V",
            remap = false
        )
    )
    private void primalrealms$copySwapImage(
        int target,
        int level,
        int xOffset,
        int yOffset,
        int x,
        int y,
        int width,
        int height
    ) {
        // When tryCopy returns false, the original copy runs with unchanged arguments, so the
        // texture is still filled.
        if (!D3D12ImageCopy.tryCopy(target, level, xOffset, yOffset, x, y, width, height)) {
            GL46C.glCopyTexSubImage2D(target, level, xOffset, yOffset, x, y, width, height);
        }
    }
}
