// Stand-in for Minecraft's Objective (only its type is used).
package net.minecraft.world.scores;

public class Objective {}
