/*
 * Wraps the wings layer's setupAnim call on the elytra model. Vanilla posing runs first, then, for
 * a player state, MonkeyPlayerLayer.fitWings moves the posed model onto the monkey.
 */
package com.raldelor.ui.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.raldelor.ui.MonkeyPlayerLayer;

import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Wings worn by a BlockMonkey: once the elytra model is posed for the player, it is fitted to the monkey's back. */
@Mixin(WingsLayer.class)
abstract class WingsLayerFitMixin {
    @WrapOperation(method = "submit", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/object/equipment/ElytraModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/EntityRenderState;)V"), require = 1)
    private void primalrealms$fitWings(ElytraModel model, EntityRenderState state, Operation<Void> setupAnim) {
        // Posing comes first so that fitWings starts from the vanilla result; states of other
        // entities get only this call.
        setupAnim.call(model, state);
        if (state instanceof AvatarRenderState avatar) MonkeyPlayerLayer.fitWings(model, avatar);
    }
}
