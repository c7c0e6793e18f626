// Stand-in for Minecraft's Pose: only the poses this project names.
package net.minecraft.world.entity;

public enum Pose { STANDING }
