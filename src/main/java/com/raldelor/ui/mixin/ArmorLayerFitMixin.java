/*
 * Wraps the armour layer's call that poses the armour model. The vanilla setupAnim runs first,
 * then, for a player render state, MonkeyPlayerLayer.fitHelmet adjusts the posed parts.
 */
package com.raldelor.ui.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Armour worn by a BlockMonkey: once the armour model is posed for the player, its parts are fitted over the monkey. */
@Mixin(HumanoidArmorLayer.class)
abstract class ArmorLayerFitMixin {
    @WrapOperation(method = "renderArmorPiece", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/HumanoidModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)V"), require = 1)
    private void primalrealms$fitArmor(HumanoidModel<?> model, EntityRenderState state, Operation<Void> setupAnim) {
        // Vanilla posing runs first, so the fit starts from parts already placed for the player;
        // states of other entities get only this call.
        setupAnim.call(model, state);
        if (state instanceof AvatarRenderState avatar) MonkeyPlayerLayer.fitHelmet(model, avatar);
    }
}
