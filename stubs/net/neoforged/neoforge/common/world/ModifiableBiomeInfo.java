// Stand-in for NeoForge's ModifiableBiomeInfo: the biome data biome modifiers build on (spawn settings only).
package net.neoforged.neoforge.common.world;

public final class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {}

    public static final class BiomeInfo {
        private BiomeInfo() {}

        public static final class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings = new MobSpawnSettingsBuilder();

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return mobSpawnSettings; }
        }
    }
}
