// Stand-in for Minecraft's ClientLevel: the client's view of a level. The stand-in client and the
// integrated server share memory, so it reads the server level's blocks as if fully synced; block entities are the
// client's own copies.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final Level source;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final Map<BlockEntity, BlockEntity> copies = new WeakHashMap<>();

    public ClientLevel(Level source) {
        super(source.dimension());
        this.source = source;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return copy(source.getBlockEntity(pos)); }
    @Override public Collection<BlockEntity> blockEntities() { return source.blockEntities().stream().map(this::copy).toList(); }
    public ClientChunkCache getChunkSource() { return chunkSource; }
    public boolean hasChunkAt(BlockPos pos) { return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) != null; }
    @Override public long getGameTime() { return source.getGameTime(); }
    /** The client's copy of an entity, by network id: the stand-in's client sees the server level's entities and players. */
    public Entity getEntity(int id) {
        return source instanceof ServerLevel server ? server.getEntities(null, AABB.INFINITE).stream().filter(entity -> entity.getId() == id).findFirst().orElse(null) : null;
    }

    private synchronized BlockEntity copy(BlockEntity server) {
        return server == null ? null : copies.computeIfAbsent(server, ignored -> {
            BlockEntity copy = server.getType().create(server.getBlockPos(), server.getBlockState());
            if (copy != null) copy.setLevel(this);
            return copy;
        });
    }
}
