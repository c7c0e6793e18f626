/*
 * Wraps the hand translation done before a held item is drawn. When the model is a PlayerModel and
 * the state a player's, MonkeyPlayerLayer.itemInPaw may place the pose stack itself and report
 * success; only then is the vanilla translateToHand skipped.
 */
package com.raldelor.ui.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** An item held by a BlockMonkey goes to its paw instead of the vanilla hand; other holders keep the vanilla hand. */
@Mixin(ItemInHandLayer.class)
abstract class ItemInHandPawMixin {
    @WrapOperation(method = "submitArmWithItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/HumanoidModel;translateToHand(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V"), require = 1)
    private void primalrealms$toPaw(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm, PoseStack poseStack, Operation<Void> translateToHand) {
        // Returning here skips translateToHand, so the pose stack holds only what itemInPaw
        // applied. A false result falls through to the vanilla translation.
        if (model instanceof PlayerModel player && state instanceof AvatarRenderState avatar && MonkeyPlayerLayer.itemInPaw(player, avatar, arm, poseStack)) return;
        // This is reached for non-player models or states, and whenever itemInPaw returns false.
        translateToHand.call(model, state, arm, poseStack);
    }
}
