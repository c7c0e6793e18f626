// Stand-in for Minecraft's WorldData: a world's saved settings; here only the overworld's level data.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();
}
