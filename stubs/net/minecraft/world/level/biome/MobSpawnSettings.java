// Stand-in for Minecraft's MobSpawnSettings: a biome's natural-spawn rows per category (the stand-in's biomes have
// none of their own).
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());
    private final Map<MobCategory, List<Weighted<SpawnerData>>> spawners;

    /** One natural-spawn row: a type and its group size. */
    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {}

    public MobSpawnSettings(Map<MobCategory, List<Weighted<SpawnerData>>> spawners) { this.spawners = Map.copyOf(spawners); }

    public List<Weighted<SpawnerData>> getMobs(MobCategory category) { return spawners.getOrDefault(category, List.of()); }
}
