/*
 * Adjusts a sampled wardrobe pose for avatar previews. Every step copies its input and returns an
 * unmodifiable map. apply first subtracts each arm's rest roll, then replaces every bone's
 * per-axis scale with one uniform scale, then either sets a fixed sitting leg pose or adds a
 * crouch pitch to the body and its direct children. Sitting takes priority over crouching. Missing
 * bones, non-positive scales and crouch bones not parented to body throw.
 */
package com.raldelor.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Body pose adjustments shared by avatar previews. */
public final class MonkeyBodyPose {
    private MonkeyBodyPose() {}

    /** Subtracts each arm's rest roll from its sampled roll. */
    static Map<WardrobeAnimation.Channel, Double> restArms(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> sampledPose) {
        // Both arm bones must exist in the model, or orElseThrow fails.
        var pose = new HashMap<>(sampledPose);
        for (String arm : List.of("arm_left", "arm_right")) {
            var bone = Arrays.stream(model.definition.bones())
                    .filter(candidate -> candidate.name().equals(arm))
                    .findFirst()
                    .orElseThrow();
            var roll = new WardrobeAnimation.Channel(arm, "rz");
            // A sampled roll of 30 on a rest roll of 10 becomes 20; an absent channel becomes 0.
            pose.put(roll, pose.getOrDefault(roll, bone.rotation()[2]) - bone.rotation()[2]);
        }
        return Map.copyOf(pose);
    }

    /** Applies the body pose without sitting. */
    static Map<WardrobeAnimation.Channel, Double> apply(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> sampledPose,
            boolean crouching) {
        // With sitting false, only the crouch flag decides whether the legs and body change.
        return apply(model, sampledPose, crouching, false);
    }

    /** Rests the arms, makes bone scales uniform, then applies the sitting or crouching pose. */
    static Map<WardrobeAnimation.Channel, Double> apply(
            WardrobeModel model,
            Map<WardrobeAnimation.Channel, Double> sampledPose,
            boolean crouching,
            boolean sitting) {
        // Arms are rested first, so the crouch step later adds onto the adjusted rolls.
        var pose = new HashMap<>(restArms(model, sampledPose));
        for (var bone : model.definition.bones()) {
            // Replace any per-axis scale with one uniform scale (the geometric mean).
            var scaleX = new WardrobeAnimation.Channel(bone.name(), "sx");
            var scaleY = new WardrobeAnimation.Channel(bone.name(), "sy");
            var scaleZ = new WardrobeAnimation.Channel(bone.name(), "sz");
            // Bones with no scale channel keep no scale entries; an axis that is missing defaults
            // to 1.
            if (pose.containsKey(scaleX) || pose.containsKey(scaleY) || pose.containsKey(scaleZ)) {
                var xScale = pose.getOrDefault(scaleX, 1.0);
                var yScale = pose.getOrDefault(scaleY, 1.0);
                var zScale = pose.getOrDefault(scaleZ, 1.0);
                if (!Arrays.stream(new double[]{xScale, yScale, zScale}).allMatch(value -> Double.isFinite(value) && value > 0.0)) {
                    throw new IllegalArgumentException("Invalid player pose scale");
                }
                // Taking each cube root separately keeps the product from overflowing. Example:
                // scales 2, 1 and 4 give 2, the cube root of 8.
                var uniformScale = Math.cbrt(xScale) * Math.cbrt(yScale) * Math.cbrt(zScale);
                pose.put(scaleX, uniformScale);
                pose.put(scaleY, uniformScale);
                pose.put(scaleZ, uniformScale);
            }
        }
        // Sitting returns early, so the crouch flag is ignored while sitting.
        if (sitting) {
            // Angles in radians: the thigh pitch is about -81 degrees, the inner about 18 and the
            // outer about 4.5; left legs take the negated inner and outer values.
            double thigh = -1.4137166738510132;
            for (String leg : List.of("leg_right", "leg_left")) {
                boolean right = leg.equals("leg_right");
                double innerRotation = right ? 0.3141592741012573 : -0.3141592741012573;
                double outerRotation = right ? 0.07853981852531433 : -0.07853981852531433;
                double thighSin = Math.sin(thigh);
                double thighCos = Math.cos(thigh);
                double innerSin = Math.sin(innerRotation);
                double innerCos = Math.cos(innerRotation);
                double outerSin = Math.sin(outerRotation);
                double outerCos = Math.cos(outerRotation);
                // Compose the leg rotation in doubles and read back its Euler angles.
                double m00 = outerCos * innerCos;
                double m10 = outerCos * innerSin * thighSin - outerSin * thighCos;
                double m02 = outerCos * innerSin * thighCos + outerSin * thighSin;
                double m12 = outerSin * innerSin * thighCos - outerCos * thighSin;
                double m22 = innerCos * thighCos;
                pose.put(
                        new WardrobeAnimation.Channel(leg, "rx"),
                        Math.toDegrees(Math.atan2(-m12, m22)));
                // Clamping keeps rounding just past plus or minus 1 from making asin return NaN.
                pose.put(
                        new WardrobeAnimation.Channel(leg, "ry"),
                        Math.toDegrees(Math.asin(Math.clamp(m02, -1.0, 1.0))));
                pose.put(
                        new WardrobeAnimation.Channel(leg, "rz"),
                        Math.toDegrees(Math.atan2(-m10, m00)));
            }
            // Only the shin pitch is reset.
            for (String shin : List.of("shin_left", "shin_right")) {
                pose.put(new WardrobeAnimation.Channel(shin, "rx"), 0.0);
            }
            return Map.copyOf(pose);
        }
        // Not crouching: only the arm and scale adjustments apply.
        if (!crouching) return Map.copyOf(pose);
        // Add the crouch pitch (radians) to the body and its direct children.
        for (var entry : Map.of(
                "body", 0.5,
                "head", -0.5,
                "arm_left", -0.1,
                "arm_right", -0.1,
                "leg_left", -0.5,
                "leg_right", -0.5).entrySet()) {
            var bone = Arrays.stream(model.definition.bones())
                    .filter(candidate -> candidate.name().equals(entry.getKey()))
                    .findFirst()
                    .orElseThrow();
            // The pitch is added per bone rather than through the hierarchy, so only body and
            // bones parented directly to body are accepted.
            if (!bone.name().equals("body") && !"body".equals(bone.parent())) {
                throw new IllegalArgumentException("Unsupported crouch parent: " + bone.name());
            }
            var pitch = new WardrobeAnimation.Channel(bone.name(), "rx");
            // Radians become degrees, so 0.5 adds about 28.6 degrees; a missing channel starts
            // from the bone's rest pitch.
            pose.put(pitch, pose.getOrDefault(pitch, bone.rotation()[0])
                    + Math.toDegrees(entry.getValue()));
        }
        return Map.copyOf(pose);
    }
}
