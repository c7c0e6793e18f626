// Stand-in for Minecraft's MobSpawnSettings: only the spawner row type is used.
package net.minecraft.world.level.biome;

import net.minecraft.world.entity.EntityType;

public final class MobSpawnSettings {
    /** One natural-spawn row: a type and its group size. */
    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {}

    private MobSpawnSettings() {}
}
