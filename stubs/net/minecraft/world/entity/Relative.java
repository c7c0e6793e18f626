// Stand-in for Minecraft's Relative: which teleport values are added to the current ones.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
