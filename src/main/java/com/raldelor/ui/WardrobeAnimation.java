package com.raldelor.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The wardrobe's animations as absolute channel values: rotations (rx, ry, rz) in degrees replace a bone's rest
 * rotation, scales (sx, sy, sz) multiply. The head is always scaled by the head size; "walk" swings legs and arms
 * (one stride a second) and "idle" nods the head and sways the body (one cycle in 4 s); "pose" and reduced motion
 * hold still. The swings suit the shipped model, whose arms and legs rest at zero pitch.
 */
final class WardrobeAnimation {
    record Channel(String bone, String axis) {}

    private WardrobeAnimation() {}

    static Map<Channel, Double> sample(WardrobeSettings settings, double seconds) {
        Map<Channel, Double> pose = new HashMap<>();
        for (String axis : new String[] {"sx", "sy", "sz"}) pose.put(new Channel("head", axis), settings.headScaleMilli() / 1000.0);
        if (settings.reducedMotion() || settings.animation() == WardrobeSettings.Animation.pose) return pose;
        if (settings.animation() == WardrobeSettings.Animation.walk) {
            double swing = 30 * Math.sin(seconds * 2 * Math.PI);
            pose.put(new Channel("leg_left", "rx"), swing);
            pose.put(new Channel("leg_right", "rx"), -swing);
            pose.put(new Channel("arm_left", "rx"), -swing);
            pose.put(new Channel("arm_right", "rx"), swing);
        } else {
            double wave = Math.sin(seconds * Math.PI / 2);
            pose.put(new Channel("head", "rx"), 4 * wave);
            pose.put(new Channel("body", "ry"), 3 * wave);
        }
        return pose;
    }
}
