// Stand-in for Minecraft's ClientLevel: the client's view of a level. The stand-in client and the
// integrated server share memory, so it reads the server level's blocks as if fully synced.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public long getGameTime() { return source.getGameTime(); }
    /** The client's copy of an entity, by network id: the stand-in's client sees the server level's entities and players. */
    public Entity getEntity(int id) {
        return source instanceof ServerLevel server ? server.getEntities(null, AABB.INFINITE).stream().filter(entity -> entity.getId() == id).findFirst().orElse(null) : null;
    }
}
