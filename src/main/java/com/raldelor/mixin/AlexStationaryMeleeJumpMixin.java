/*
 * Wraps the one Math.acos call in the tick() of the bone serpent and orca melee-jump goals. The
 * acos result and the Vec3 in local slot 3, not slot 2 as in the plain jump goals, go to
 * StationaryJumpAngle.recover, and tick() uses its return value.
 */
package com.raldelor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.raldelor.compat.alexsmobs.StationaryJumpAngle;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = {
    "com.github.alexthe666.alexsmobs.entity.ai.BoneSerpentAIMeleeJump",
    "com.github.alexthe666.alexsmobs.entity.ai.OrcaAIMeleeJump"
}, remap = false)
public abstract class AlexStationaryMeleeJumpMixin {
    // With require and allow set to 1, application fails unless exactly one acos call is found.
    @ModifyExpressionValue(
        method = "tick()V",
        at = @At(value = "INVOKE", target = "Ljava/lang/Math;acos(D)D", remap = false),
        require = 1, expect = 1, allow = 1
    )
    private double primalrealms$stationaryMeleeJumpAngle(double angle, @Local(index = 3) Vec3 vec) {
        // The three vector components go to recover individually, so the Vec3 is not retained.
        return StationaryJumpAngle.recover(angle, vec.x, vec.y, vec.z);
    }
}
