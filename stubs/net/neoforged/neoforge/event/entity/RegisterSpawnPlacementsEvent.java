// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: mods set the spawn rule of their entity types.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Ignores operation; NeoForge uses it to AND, OR or replace an existing predicate.
 */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.register(type, placement, heightmap, predicate);
    }

    public enum Operation { AND, OR, REPLACE }
}
