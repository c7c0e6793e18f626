// Stand-in for Minecraft's LevelChunk: a loaded 16x16 column of a server level (blocks stay in the level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk {
    private final ServerLevel level;

    public LevelChunk(ServerLevel level) { this.level = level; }

    /** At quarter-block (4x4x4 cell) coordinates. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return level.getBiome(new BlockPos(x << 2, y << 2, z << 2)); }
}
