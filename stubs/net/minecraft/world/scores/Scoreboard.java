// Stand-in for Minecraft's Scoreboard (only its type is used).
package net.minecraft.world.scores;

public class Scoreboard {}
