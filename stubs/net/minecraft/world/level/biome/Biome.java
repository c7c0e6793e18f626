// Stand-in for Minecraft's Biome: only its identity (through a Holder) is used.
package net.minecraft.world.level.biome;

public final class Biome {}
