// Stand-in for Minecraft's Biome: a plain registry value; the stand-in world names biomes by key only.
package net.minecraft.world.level.biome;

public final class Biome {}
