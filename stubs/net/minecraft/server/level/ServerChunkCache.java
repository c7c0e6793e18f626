// Stand-in for Minecraft's ServerChunkCache: every chunk of the flat stand-in world counts as loaded, one object per chunk.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public synchronized LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xffff_ffffL), key -> new LevelChunk(level));
    }
}
