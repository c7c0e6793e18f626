// Stand-in for Minecraft's SpawnPlacementType: where on a column a mob may be placed (plain: no block test).
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
