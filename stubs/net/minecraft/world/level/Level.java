// Stand-in for Minecraft's Level: a dimension of blocks held in memory over plain flat terrain
// (bedrock at the bottom, two dirt layers, grass, then air), with the block entities placed in it, its
// weather, fluids, rays (clip) and damage sources.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter, LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    /**
     * Every dimension here spans y -64 to 319, the Nether included, which in Minecraft starts at 0
     * with a height of 256.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> placed = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected boolean raining;
    protected boolean thundering;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }

    public ResourceKey<Level> dimension() { return dimension; }
    /** The server, for a server level; null on the client. */
    public net.minecraft.server.MinecraftServer getServer() { return null; }
    public int getMinY() { return MIN_Y; }
    /** The top block row, inclusive. */
    public int getMaxY() { return MIN_Y + HEIGHT - 1; }
    public boolean isInsideBuildHeight(int y) { return y >= getMinY() && y <= getMaxY(); }
    public boolean isInsideBuildHeight(BlockPos pos) { return isInsideBuildHeight(pos.getY()); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return !isInsideBuildHeight(pos.getY()); }

    public boolean isInWorldBounds(BlockPos pos) {
        // The negative bound is exclusive here, so -30,000,000 is out, where Minecraft's check
        // lets it in.
        return isInsideBuildHeight(pos.getY()) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public long getGameTime() { return gameTime; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    /** The first free y above the column's top block that stops motion. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: every type scans down for collision shapes, unlike
        // Minecraft's separate heightmaps.
        for (int y = getMaxY(); y >= getMinY(); y--)
            if (!getBlockState(new BlockPos(x, y, z)).getCollisionShape(this, new BlockPos(x, y, z)).isEmpty()) return y + 1;
        return getMinY();
    }

    /** No block's collision shape overlaps the box (the stand-in has no solid entities). */
    public boolean noCollision(net.minecraft.world.entity.Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    /** The block collision shapes (moved to their blocks) that overlap the box. */
    public Iterable<VoxelShape> getBlockCollisions(net.minecraft.world.entity.Entity entity, AABB box) {
        java.util.List<VoxelShape> shapes = new java.util.ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(pos).intersects(box)) shapes.add(shape.move(x, y, z));
                }
        return shapes;
    }

    /** The nearest block whose shape the ray from..to enters, with the face it enters by; else a miss at to. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        double best = Double.MAX_VALUE;
        BlockHitResult hit = null;
        for (int x = (int) Math.floor(Math.min(from.x, to.x)); x <= Math.floor(Math.max(from.x, to.x)); x++)
            for (int y = (int) Math.floor(Math.min(from.y, to.y)); y <= Math.floor(Math.max(from.y, to.y)); y++)
                for (int z = (int) Math.floor(Math.min(from.z, to.z)); z <= Math.floor(Math.max(from.z, to.z)); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // A pickable fluid counts as a full cube and replaces the block shape here,
                    // whereas Minecraft tests both the fluid's own shape and the block shape.
                    VoxelShape shape = context.fluid().canPick(getFluidState(pos))
                            ? net.minecraft.world.phys.shapes.Shapes.block() : context.getBlockShape(getBlockState(pos), this, pos);
                    if (shape.isEmpty()) continue;
                    AABB box = shape.bounds().move(pos);
                    double[] lo = {box.minX - from.x, box.minY - from.y, box.minZ - from.z}, hi = {box.maxX - from.x, box.maxY - from.y, box.maxZ - from.z}, step = {d.x, d.y, d.z};
                    double enter = Double.NEGATIVE_INFINITY, exit = 1;
                    int axis = 1;
                    for (int i = 0; i < 3; i++) {
                        if (step[i] == 0) { if (lo[i] > 0 || hi[i] < 0) exit = -1; continue; }
                        double near = Math.min(lo[i] / step[i], hi[i] / step[i]), far = Math.max(lo[i] / step[i], hi[i] / step[i]);
                        if (near > enter) { enter = near; axis = i; }
                        exit = Math.min(exit, far);
                    }
                    if (enter > exit || exit < 0 || Math.max(enter, 0) >= best) continue;
                    best = Math.max(enter, 0);
                    Direction face = step[axis] > 0 ? new Direction[]{Direction.WEST, Direction.DOWN, Direction.NORTH}[axis]
                            : new Direction[]{Direction.EAST, Direction.UP, Direction.SOUTH}[axis];
                    hit = new BlockHitResult(from.add(d.scale(best)), face, pos, enter < 0);
                }
        // A miss always reports the up face here, whereas Minecraft gives the direction nearest to
        // the ray.
        return hit != null ? hit : BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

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

    /**
     * The flags are ignored here, so no neighbour updates, block updates or client syncing happen.
     */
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

    /**
     * This always leaves air and ignores moved, where Minecraft leaves the block's fluid, so water
     * stays after a waterlogged block is removed.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }
    /** Launcher only: the level's block entities. */
    public java.util.Collection<BlockEntity> blockEntities() { return java.util.List.copyOf(blockEntities.values()); }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    /** Every stand-in level has an open sky. */
    public boolean canHaveWeather() { return true; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return raining && thundering; }
    /**
     * The biome is not checked here, whereas Minecraft returns false where the biome snows or has
     * no rain.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }
    public boolean canSeeSky(BlockPos pos) { return openAbove(pos, false); }
    public boolean canSeeSkyFromBelowWater(BlockPos pos) { return openAbove(pos, true); }

    private boolean openAbove(BlockPos pos, boolean throughFluids) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (!state.isAir() && !(throughFluids && !state.getFluidState().isEmpty())) return false;
        }
        return true;
    }

    public DamageSources damageSources() { return damageSources; }

    /** Sounds are not played here. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
