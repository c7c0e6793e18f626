// Stand-in for Minecraft's ClientChunkCache: the client has the chunks within its view distance (10) of its player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) { this.level = level; }

    /**
     * A new LevelChunk is built on each call, and status and load are ignored, whereas Minecraft's
     * cache returns chunks it holds.
     */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.level() == level && Math.abs((player.blockPosition().getX() >> 4) - x) <= 10
                && Math.abs((player.blockPosition().getZ() >> 4) - z) <= 10 ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }
}
