/*
 * Decides, on each call, whether LivingEntityRenderer.submit hands its body model part to the
 * collector. The call is skipped when the state belongs to a player and MonkeyPlayerLayer reports
 * that player's monkey ready; otherwise it is kept.
 */
package com.raldelor.ui.mixin;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** A player drawn as its BlockMonkey (MonkeyPlayerLayer) is not drawn as the vanilla body too; its layers still are. */
@Mixin(LivingEntityRenderer.class)
abstract class AvatarBodyMixin {
    /**
     * With require = 1, the mixin fails to apply if this call site is not found.
     */
    @WrapWithCondition(method = "submit", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModelPart(Lnet/minecraft/client/model/geom/ModelPart;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;II)V"), require = 1)
    private boolean primalrealms$vanillaBody(SubmitNodeCollector collector, ModelPart root, PoseStack poseStack, RenderType type, int light, int overlay,
            @Local(argsOnly = true) LivingEntityRenderState state) {
        // Returning true lets the vanilla call run, so non-player states and players whose monkey
        // is not ready keep the vanilla body.
        return !(state instanceof AvatarRenderState avatar && MonkeyPlayerLayer.ready(avatar));
    }
}
