/*
 * Adds a per-part matrix to ModelPart through the ArmorPartTransform interface. While the matrix
 * is set, translateAndRotate multiplies it onto the pose stack and skips the part's own transform.
 * resetPose clears it, so a fit must be set after resetPose and before drawing, within the same
 * frame.
 */
package com.raldelor.ui.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.ArmorPartTransform;
import com.raldelor.ui.LegArmorFit;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the monkey layer fit vanilla armour parts to the monkey: a transform set on a part replaces its own translation,
 * rotation and scale until resetPose, which the game calls before posing the part each frame.
 */
@Mixin(ModelPart.class)
abstract class ModelPartArmorMixin implements ArmorPartTransform {
    @Shadow @Final private List<ModelPart.Cube> cubes;
    /**
     * Null means no fit, and the part then transforms itself as usual.
     */
    @Unique private Matrix4f primalrealms$armorTransform;

    /**
     * Keeps the given matrix object itself, not a copy.
     */
    @Override public void primalrealms$setArmorTransform(Matrix4f transform) { primalrealms$armorTransform = transform; }

    /**
     * Copies the fit's matrix into a new Matrix4f, so later changes to that matrix do not reach
     * the part.
     */
    @Override public void primalrealms$setLegFit(LegArmorFit fit) { primalrealms$armorTransform = new Matrix4f().set(fit.matrix()); }

    @Override public double[] primalrealms$nativeBox() {
        // A part without cubes has no box, so callers get null.
        if (cubes.isEmpty()) return null;
        // Only the first cube is reported; any further cubes on the part are ignored.
        ModelPart.Cube box = cubes.getFirst();
        // The order is min X, Y, Z, then max X, Y, Z.
        return new double[] {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
    }

    @Inject(method = "translateAndRotate", at = @At("HEAD"), cancellable = true, require = 1)
    private void primalrealms$fitted(PoseStack poseStack, CallbackInfo callback) {
        if (primalrealms$armorTransform == null) return;
        // The fit replaces the part's own translation, rotation and scale entirely, so it must
        // carry all the placement the part needs.
        poseStack.mulPose(primalrealms$armorTransform);
        callback.cancel();
    }

    /**
     * Clearing at the head of resetPose makes each fit last only until the next reset.
     */
    @Inject(method = "resetPose", at = @At("HEAD"), require = 1)
    private void primalrealms$unfit(CallbackInfo callback) { primalrealms$armorTransform = null; }
}
