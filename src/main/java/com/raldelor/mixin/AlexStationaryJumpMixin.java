/*
 * Wraps the single Math.acos call in the tick() of Alex's Mobs' bone serpent and orca jump goals.
 * Its result and the components of the Vec3 held in local slot 2 go to
 * StationaryJumpAngle.recover, and tick() uses the value it returns. Because of @Pseudo, absent
 * target classes are skipped.
 */
package com.raldelor.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.raldelor.compat.alexsmobs.StationaryJumpAngle;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the acos result in Alex's Mobs' jump goals with the angle recovered from the local vector.
 */
@Pseudo
@Mixin(targets = {
    "com.github.alexthe666.alexsmobs.entity.ai.BoneSerpentAIJump",
    "com.github.alexthe666.alexsmobs.entity.ai.OrcaAIJump"
}, remap = false)
public abstract class AlexStationaryJumpMixin {
    // require and allow of 1 mean the mixin fails to apply unless tick() has exactly one acos
    // call.
    @ModifyExpressionValue(
        method = "tick()V",
        at = @At(value = "INVOKE", target = "Ljava/lang/Math;acos(D)D", remap = false),
        require = 1, expect = 1, allow = 1
    )
    private double primalrealms$stationaryJumpAngle(double angle, @Local(index = 2) Vec3 vec) {
        // The original acos result is passed on, so recover decides whether to keep it.
        return StationaryJumpAngle.recover(angle, vec.x, vec.y, vec.z);
    }
}
