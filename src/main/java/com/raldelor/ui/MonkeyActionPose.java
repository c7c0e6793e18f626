/*
 * Samples a wardrobe animation, overwrites the head yaw and pitch channels with the given values,
 * and adds an arm swing. Both steps work on copies and return unmodifiable maps; the swing is
 * skipped for reduced motion or when progress isn't strictly between 0 and 1.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Adds head look and an arm swing on top of a sampled wardrobe animation. */
public final class MonkeyActionPose {
    private MonkeyActionPose() {}

    static Map<WardrobeAnimation.Channel, Double> overrides(
            WardrobeModel model,
            WardrobeSettings settings,
            double animationTime,
            double headYaw,
            double headPitch,
            boolean leftArm,
            double swingProgress,
            boolean reducedMotion) {
        // Head angles go straight into the head channels with no unit conversion.
        var pose = new HashMap<>(WardrobeAnimation.sample(settings, animationTime));
        pose.put(new WardrobeAnimation.Channel("head", "ry"), headYaw);
        pose.put(new WardrobeAnimation.Channel("head", "rx"), headPitch);
        return swing(model, pose, leftArm, swingProgress, reducedMotion);
    }

    static Map<WardrobeAnimation.Channel, Double> swing(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> sampledPose,
            boolean leftArm,
            double swingProgress,
            boolean reducedMotion) {
        var pose = new HashMap<>(sampledPose);
        // Out-of-range progress or reduced motion returns the sampled pose unchanged.
        if (!Double.isFinite(swingProgress) || swingProgress <= 0.0 || swingProgress >= 1.0 || reducedMotion) {
            return Map.copyOf(pose);
        }
        String boneName = leftArm ? "arm_left" : "arm_right";
        // Throws if the model has no bone with the arm's name.
        var bone = Arrays.stream(model.definition.bones())
                .filter(candidate -> candidate.name().equals(boneName))
                .findFirst()
                .orElseThrow();
        // Forward motion peaks at progress 0.25, where sqrt gives 0.5, and side motion peaks at
        // 0.5; both are 0 at the ends.
        double forward = Math.sin(Math.sqrt(swingProgress) * Math.PI);
        double side = Math.sin(swingProgress * Math.PI);
        double mirror = leftArm ? -1.0 : 1.0;
        // Peak additions are about -71.6 degrees pitch, 31.5 yaw and 14.3 roll; for the left arm
        // yaw and roll are negated.
        double[] additions = {
                -Math.toDegrees(1.25) * forward,
                mirror * Math.toDegrees(0.55) * forward,
                mirror * Math.toDegrees(0.25) * side
        };
        String[] axes = {"rx", "ry", "rz"};
        for (int axis = 0; axis < 3; axis++) {
            var channel = new WardrobeAnimation.Channel(boneName, axes[axis]);
            // Adds onto the sampled value, or onto the bone's rest rotation if the animation
            // doesn't set that axis.
            pose.put(channel, pose.getOrDefault(channel, bone.rotation()[axis]) + additions[axis]);
        }
        return Map.copyOf(pose);
    }
}
