// Stand-in for Minecraft's Biome: a registry value with its base temperature; the stand-in world names biomes by key.
package net.minecraft.world.level.biome;

public final class Biome {
    private final float baseTemperature;

    public Biome(float baseTemperature) { this.baseTemperature = baseTemperature; }

    public float getBaseTemperature() { return baseTemperature; }
}
