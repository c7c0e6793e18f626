// Stand-in for Minecraft's LevelData: only the world's respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only the respawn point's record.
 */
public interface LevelData {
    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
        public ResourceKey<Level> dimension() { return globalPos.dimension(); }
        public BlockPos pos() { return globalPos.pos(); }
    }
}
