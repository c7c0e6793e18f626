// Stand-in for Minecraft's LevelChunk: a loaded 16x16 column of a level (its blocks stay in the Level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** At quarter-block (4x4x4 cell) coordinates. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) { return ((ServerLevel) level).getBiome(new BlockPos(x << 2, y << 2, z << 2)); }
}
