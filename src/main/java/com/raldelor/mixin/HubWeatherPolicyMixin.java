/*
 * Forces Level.canHaveWeather to return false in the primalrealms:hub dimension, and leaves every
 * other dimension to the original method.
 */
package com.raldelor.mixin;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class HubWeatherPolicyMixin {
    @Inject(method = "canHaveWeather()Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void primalrealms$clearHubWeather(CallbackInfoReturnable<Boolean> returnable) {
        // The dimension key's identifier is compared as a string, so only an exact namespace and
        // path match applies.
        if ("primalrealms:hub".equals(((Level) (Object) this).dimension().identifier().toString())) {
            // Setting a return value cancels the original method at its head.
            returnable.setReturnValue(false);
        }
    }
}
