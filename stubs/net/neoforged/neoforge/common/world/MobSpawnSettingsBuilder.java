// Stand-in for NeoForge's MobSpawnSettingsBuilder: a biome's natural-spawn rows per category, as biome modifiers edit them.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder {
    /**
     * Starts empty; NeoForge's builder first copies the biome's own spawns.
     */
    private final Map<MobCategory, List<Weighted<MobSpawnSettings.SpawnerData>>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettingsBuilder addSpawn(MobCategory category, int weight, MobSpawnSettings.SpawnerData data) {
        spawners.computeIfAbsent(category, key -> new ArrayList<>()).add(new Weighted<>(data, weight));
        return this;
    }

    public MobSpawnSettings build() { return new MobSpawnSettings(spawners); }
}
