/*
 * Turns a player's arm pose into rotation channels on a wardrobe model's arm bones. applyState
 * picks the arm to pose from the render state and passes it, and sometimes the other arm, through
 * applyArm. applyArm either runs Minecraft's third-person spear animation on scratch model parts
 * or hands the pose name to apply, which derives an elevation and azimuth per arm. Both paths
 * write their angles through nativeRotation, which turns radians into degree channels on a copy of
 * the sample, so the sample passed in is left unchanged and any posed result comes back as an
 * immutable map.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.effects.SpearAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public final class MonkeyUsePose {
    private MonkeyUsePose() {}

    /**
     * The primary arm is the hand actually using an item; otherwise it is the main arm when the
     * off arm's pose is two-handed, and the off arm in all other cases. A null main arm counts as
     * right, so a player with no item in use and a two-handed left-arm pose gets the right arm
     * posed first.
     */
    static Map<WardrobeAnimation.Channel, Double> applyState(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> sample, AvatarRenderState state) {
        HumanoidArm mainArm = state.mainArm == null ? HumanoidArm.RIGHT : state.mainArm;
        HumanoidArm offArm = mainArm.getOpposite();
        HumanoidArm arm = state.isUsingItem && state.useItemHand != null
                ? state.useItemHand.asArm(mainArm)
                : state.getArmPose(offArm).isTwoHanded() ? mainArm : offArm;
        Map<WardrobeAnimation.Channel, Double> posed = applyArm(model, sample, state, arm);
        // The opposite arm is posed only when the primary arm's pose reports that it does not
        // affect the off hand. That second call starts from the first call's output, so any
        // channel both calls write ends with the second arm's value.
        if (!state.getArmPose(arm).affectsOffhandPose()) posed = applyArm(model, posed, state, arm.getOpposite());
        return posed;
    }

    /**
     * Spear poses use the game's spear animation; every other pose name goes to apply with the
     * state's view angles, use ticks, crossbow charge duration and crouch flag.
     */
    private static Map<WardrobeAnimation.Channel, Double> applyArm(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> sample, AvatarRenderState state, HumanoidArm arm) {
        String poseName = state.getArmPose(arm).name();
        boolean left = arm == HumanoidArm.LEFT;
        if ("SPEAR".equals(poseName)) {
            // This guard, the null item check and the check on the animated result each return the
            // sample unchanged rather than write non-finite or missing angles.
            if (!Float.isFinite(state.yRot) || !Float.isFinite(state.xRot) || !Float.isFinite(state.ticksUsingItem) || !Float.isFinite(state.ageInTicks)) return sample;
            var part = new ModelPart(List.of(), Map.of());
            var viewPart = new ModelPart(List.of(), Map.of());
            String base = left ? "arm_left" : "arm_right";
            WardrobeModel.Bone baseBone = bone(model, base);
            part.xRot = (float) Math.toRadians(sample.getOrDefault(new WardrobeAnimation.Channel(base, "rx"), baseBone.rotation()[0]));
            part.yRot = (float) Math.toRadians(sample.getOrDefault(new WardrobeAnimation.Channel(base, "ry"), baseBone.rotation()[1]));
            // The rest z rotation is removed here because nativeRotation adds it back when it
            // writes rz; a sampled rz of 10 on a bone resting at 10 starts the part at zero roll.
            part.zRot = (float) Math.toRadians(sample.getOrDefault(new WardrobeAnimation.Channel(base, "rz"), baseBone.rotation()[2])
                    - baseBone.rotation()[2]);
            viewPart.xRot = (float) Math.toRadians(state.xRot);
            viewPart.yRot = (float) Math.toRadians(state.yRot);
            ItemStack itemStack = state.getUseItemStackForArm(arm);
            if (itemStack == null) return sample;
            SpearAnimations.thirdPersonHandUse(part, viewPart, arm, itemStack, state);
            if (!Float.isFinite(part.xRot) || !Float.isFinite(part.yRot) || !Float.isFinite(part.zRot)) return sample;
            var posed = new HashMap<>(sample);
            nativeRotation(model, posed, base, part.xRot, part.yRot, part.zRot, state.isCrouching);
            return Map.copyOf(posed);
        }
        return apply(model, sample, poseName, left, state.yRot, state.xRot, state.ticksUsingItem, state.maxCrossbowChargeDuration, state.isCrouching);
    }

    static Map<WardrobeAnimation.Channel, Double> apply(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> sample, String poseName, boolean left, double yaw, double pitch) {
        return apply(model, sample, poseName, left, yaw, pitch, 0.0D, 1.0D, false);
    }

    static Map<WardrobeAnimation.Channel, Double> apply(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> sample, String poseName, boolean left, double yaw, double pitch, double useTicks, double crossbowChargeDuration, boolean crouching) {
        if (!Set.of("ITEM", "BOW_AND_ARROW", "BLOCK", "THROW_TRIDENT", "CROSSBOW_CHARGE", "CROSSBOW_HOLD", "SPYGLASS", "TOOT_HORN", "BRUSH").contains(poseName)) return sample;
        var pose = new HashMap<>(sample);
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        if (!Double.isFinite(yawRadians) || !Double.isFinite(pitchRadians)) return sample;
        if ("BOW_AND_ARROW".equals(poseName)) {
            // Both arms follow the view pitch and yaw, with small yaw offsets that swap sides and
            // change sign when the left arm holds the bow.
            nativeRotation(model, pose, "arm_right", -1.5707963267948966D + pitchRadians, yawRadians + (left ? -0.5D : -0.1D), crouching);
            nativeRotation(model, pose, "arm_left", -1.5707963267948966D + pitchRadians, yawRadians + (left ? 0.1D : 0.5D), crouching);
        } else if ("CROSSBOW_HOLD".equals(poseName)) {
            // The holding arm gets an extra 0.1 of pitch and a yaw offset of 0.3, and the other
            // arm a fixed -1.5 base with a 0.6 offset of the opposite sign; the left side flips
            // both signs.
            nativeRotation(model, pose, left ? "arm_left" : "arm_right", -1.5707963267948966D + pitchRadians + 0.1D, yawRadians + (left ? 0.3D : -0.3D), crouching);
            nativeRotation(model, pose, left ? "arm_right" : "arm_left", -1.5D + pitchRadians, yawRadians + (left ? -0.6D : 0.6D), crouching);
        } else if ("CROSSBOW_CHARGE".equals(poseName)) {
            if (!Double.isFinite(useTicks) || !Double.isFinite(crossbowChargeDuration) || crossbowChargeDuration <= 0.0D) return sample;
            // Progress is the use ticks clamped into the charge duration and divided by it, so it
            // runs from 0 to 1; 10 ticks of a 25-tick charge gives 0.4, a pulling-arm pitch of
            // about -1.2108 and a yaw of 0.58, negated on the left.
            double progress = Math.clamp(useTicks, 0.0D, crossbowChargeDuration) / crossbowChargeDuration;
            // The pulling arm moves from its start angles towards the end angles as the charge progresses.
            double pitchStart = -0.97079635D, pitchEnd = -1.5707963267948966D;
            double yawStart = 0.4D, yawEnd = 0.85D;
            // The holding arm stays at the start pitch with a yaw of -0.8 on the right or 0.8 on
            // the left, and this pose ignores the view angles.
            nativeRotation(model, pose, left ? "arm_left" : "arm_right", pitchStart, left ? 0.8D : -0.8D, crouching);
            nativeRotation(model, pose, left ? "arm_right" : "arm_left", pitchStart + (pitchEnd - pitchStart) * progress, (yawStart + (yawEnd - yawStart) * progress) * (left ? -1 : 1), crouching);
        } else {
            String name = left ? "arm_left" : "arm_right";
            // The arm's sampled x rotation in degrees, or its rest value when that channel is
            // missing; BLOCK, THROW_TRIDENT, BRUSH and ITEM keep half of it.
            double sourceX = sample.getOrDefault(new WardrobeAnimation.Channel(name, "rx"), bone(model, name).rotation()[0]);
            double elevation, azimuth;
            switch (poseName) {
                case "BLOCK" -> {
                    // View pitch is clamped to [-1.3962634, 0.43633232] and view yaw to ±0.5235988
                    // before they are added, so looking far away cannot swing the blocking arm
                    // past those limits.
                    elevation = Math.toRadians(sourceX) * 0.5D - 0.9424779D + Math.clamp(pitchRadians, -1.3962634D, 0.43633232D);
                    azimuth = (left ? 0.5235988D : -0.5235988D) + Math.clamp(yawRadians, -0.5235988D, 0.5235988D);
                }
                case "THROW_TRIDENT" -> {
                    elevation = Math.toRadians(sourceX) * 0.5D - Math.PI;
                    azimuth = 0.0D;
                }
                case "SPYGLASS" -> {
                    // Crouching subtracts a further 0.2617994 here, on top of the 0.4 that
                    // nativeRotation adds to x for every crouched pose.
                    elevation = Math.clamp(pitchRadians - 1.9198622D - (crouching ? 0.2617994D : 0.0D), -2.4D, 3.3D);
                    azimuth = yawRadians + (left ? 0.2617994D : -0.2617994D);
                }
                case "TOOT_HORN" -> {
                    elevation = Math.clamp(pitchRadians, -1.2D, 1.2D) - 1.4835298D;
                    azimuth = yawRadians + (left ? 0.5235988D : -0.5235988D);
                }
                case "BRUSH" -> {
                    elevation = Math.toRadians(sourceX) * 0.5D - 0.62831855D;
                    azimuth = 0.0D;
                }
                // Only ITEM reaches this branch, since every other accepted name is handled above;
                // a sampled swing of 20 degrees gives 0.1745 - 0.31415927, about -0.1396 radians
                // of elevation.
                default -> {
                    elevation = Math.toRadians(sourceX) * 0.5D - 0.31415927D;
                    azimuth = 0.0D;
                }
            }
            nativeRotation(model, pose, name, elevation, azimuth, crouching);
        }
        return Map.copyOf(pose);
    }

    /**
     * Returns the first bone with exactly this name and throws NoSuchElementException when none
     * matches, so each pose path needs the model to define every bone it touches.
     */
    private static WardrobeModel.Bone bone(WardrobeModel model, String name) {
        return Arrays.stream(model.definition.bones()).filter(candidate -> candidate.name().equals(name)).findFirst().orElseThrow();
    }

    private static void nativeRotation(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> pose, String boneName, double xRotation, double yRotation) {
        nativeRotation(model, pose, boneName, xRotation, yRotation, 0.0D, false);
    }

    private static void nativeRotation(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> pose, String boneName, double xRotation, double yRotation, boolean crouching) {
        nativeRotation(model, pose, boneName, xRotation, yRotation, 0.0D, crouching);
    }

    static void nativeRotation(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> pose, String boneName, double xRotation, double yRotation, double zRotation) {
        nativeRotation(model, pose, boneName, xRotation, yRotation, zRotation, false);
    }

    /**
     * Angles arrive in radians and leave as degree channels on boneName, replacing any rx, ry and
     * rz already in the map.
     */
    private static void nativeRotation(WardrobeModel model, Map<WardrobeAnimation.Channel, Double> pose, String boneName, double xRotation, double yRotation, double zRotation, boolean crouching) {
        // Builds the rotation matrix and decomposes it into the bone's rx/ry/rz channels in degrees.
        if (crouching) xRotation += 0.4D;
        double pitchSine = Math.sin(xRotation), pitchCosine = Math.cos(xRotation);
        double yawSine = Math.sin(yRotation), yawCosine = Math.cos(yRotation);
        double rollSine = Math.sin(zRotation), rollCosine = Math.cos(zRotation);
        // The entries form Rz·Ry·Rx, while the decomposition below reads angles in Rx·Ry·Rz order,
        // so the written channels convert between the two orders; with only x nonzero, rx comes
        // back equal to x.
        double m00, m01, m02, m10, m11, m12, m20, m21, m22;
        m00 = rollCosine * yawCosine;
        m01 = rollCosine * yawSine * pitchSine - rollSine * pitchCosine;
        m02 = rollCosine * yawSine * pitchCosine + rollSine * pitchSine;
        m10 = rollSine * yawCosine;
        m11 = rollSine * yawSine * pitchSine + rollCosine * pitchCosine;
        m12 = rollSine * yawSine * pitchCosine - rollCosine * pitchSine;
        m20 = -yawSine; m21 = yawCosine * pitchSine; m22 = yawCosine * pitchCosine;
        if (crouching) {
            // Re-express the arm rotation through the crouched body's frame.
            WardrobeModel.Bone body = bone(model, "body");
            double[] bodyAngles = new double[3];
            String[] channels = {"rx", "ry", "rz"};
            for (int index = 0; index < 3; index++) bodyAngles[index] = pose.getOrDefault(new WardrobeAnimation.Channel("body", channels[index]), body.rotation()[index]);
            double[] inheritedBody = WardrobeMesh.matrix(new double[]{0.0D, 0.0D, 0.0D}, bodyAngles, new double[]{1.0D, 1.0D, 1.0D});
            // Adds 0.5 radians of x for the crouched body, converted to degrees because these
            // matrices take degree angles.
            bodyAngles[0] += Math.toDegrees(0.5D);
            double[] crouchedBody = WardrobeMesh.matrix(new double[]{0.0D, 0.0D, 0.0D}, bodyAngles, new double[]{1.0D, 1.0D, 1.0D});
            double[] crouchedBodyInverse = new double[16];
            crouchedBodyInverse[15] = 1.0D;
            // The inverse is the transpose of the upper 3x3 block, with zero translation and a one
            // in the last diagonal entry.
            for (int row = 0; row < 3; row++) for (int column = 0; column < 3; column++) crouchedBodyInverse[row * 4 + column] = crouchedBody[column * 4 + row];
            double[] armCrouchTilt = WardrobeMesh.matrix(new double[]{0.0D, 0.0D, 0.0D}, new double[]{Math.toDegrees(0.1D), 0.0D, 0.0D}, new double[]{1.0D, 1.0D, 1.0D});
            double[] local = new double[]{m00, m01, m02, 0.0D, m10, m11, m12, 0.0D, m20, m21, m22, 0.0D, 0.0D, 0.0D, 0.0D, 1.0D};
            // The product is tilt · inverse crouched body · body · local: the arm rotation is
            // carried out through the unbent body, back in through the crouched body, then tilted
            // by 0.1 radians of x.
            double[] world = WardrobeMesh.multiply(inheritedBody, local);
            world = WardrobeMesh.multiply(crouchedBodyInverse, world);
            world = WardrobeMesh.multiply(armCrouchTilt, world);
            m00 = world[0]; m01 = world[1]; m02 = world[2];
            m11 = world[5]; m12 = world[6];
            m21 = world[9]; m22 = world[10];
        }
        double yaw = Math.asin(Math.clamp(m02, -1.0D, 1.0D));
        double pitch, roll;
        // When cos(yaw) is near zero, x and z rotation can no longer be separated, so pitch takes
        // all of it from m21 and m11 and roll is fixed at zero.
        if (Math.abs(Math.cos(yaw)) > 1.0e-8D) {
            pitch = Math.atan2(-m12, m22);
            roll = Math.atan2(-m01, m00);
        } else {
            pitch = Math.atan2(m21, m11);
            roll = 0.0D;
        }
        put(pose, boneName, "rx", pitch);
        put(pose, boneName, "ry", yaw);
        // Only rz is stored as an offset from the bone's rest rotation; rx and ry are absolute,
        // which is why applyArm subtracts the rest z alone.
        pose.put(new WardrobeAnimation.Channel(boneName, "rz"), Math.toDegrees(roll) + bone(model, boneName).rotation()[2]);
    }

    private static void put(Map<WardrobeAnimation.Channel, Double> pose, String bone, String axis, double radians) {
        pose.put(new WardrobeAnimation.Channel(bone, axis), Math.toDegrees(radians));
    }
}
