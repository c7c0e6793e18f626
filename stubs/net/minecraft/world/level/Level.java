// Stand-in for Minecraft's Level: a dimension of blocks held in memory over plain flat terrain
// (bedrock at the bottom, two dirt layers, grass, then air), with the block entities placed in it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter, LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Long, BlockState> placed = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public int getMinY() { return MIN_Y; }
    public int getHeight() { return HEIGHT; }
    /** The top block row, inclusive. */
    public int getMaxY() { return MIN_Y + HEIGHT - 1; }
    public boolean isInsideBuildHeight(int y) { return y >= getMinY() && y <= getMaxY(); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return !isInsideBuildHeight(pos.getY()); }

    public boolean isInWorldBounds(BlockPos pos) {
        return isInsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public long getGameTime() { return gameTime; }

    /** The flat terrain before anything is placed. */
    protected BlockState terrain(BlockPos pos) {
        int depth = pos.getY() - getMinY();
        return depth == 0 ? Blocks.BEDROCK.defaultBlockState()
                : depth < 3 ? Blocks.DIRT.defaultBlockState()
                : depth == 3 ? Blocks.GRASS_BLOCK.defaultBlockState()
                : Blocks.AIR.defaultBlockState();
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = placed.get(pos.asLong());
        return state != null ? state : terrain(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        long key = pos.asLong();
        if (getBlockState(pos) == state) return false;
        placed.put(key, state);
        blockEntities.remove(key);
        if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity entity = block.newBlockEntity(pos, state);
            if (entity != null) {
                entity.setLevel(this);
                blockEntities.put(key, entity);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
