// Stand-in for Minecraft's Biome: a registry value with its base temperature and (NeoForge's part) the biome info that
// biome modifiers build, here its natural spawns; the stand-in world names biomes by key.
package net.minecraft.world.level.biome;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public final class Biome {
    private final float baseTemperature;
    private final ModifiableBiomeInfo modifiableBiomeInfo = new ModifiableBiomeInfo();

    public Biome(float baseTemperature) { this.baseTemperature = baseTemperature; }

    public float getBaseTemperature() { return baseTemperature; }
    public ModifiableBiomeInfo modifiableBiomeInfo() { return modifiableBiomeInfo; }
    public MobSpawnSettings getMobSettings() { return modifiableBiomeInfo.get().mobSettings(); }
}
