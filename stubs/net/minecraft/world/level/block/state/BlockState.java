// Stand-in for Minecraft's BlockState: one state per block (properties are added as callers need them).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public RenderShape getRenderShape() { return block.renderShape(this); }
    public boolean hasBlockEntity() { return block instanceof net.minecraft.world.level.block.EntityBlock; }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.shape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.collisionShape(this, level, pos, CollisionContext.empty()); }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        return !shape.isEmpty() && shape.bounds().equals(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
    }

    /** No block of the stand-in holds a fluid. */
    public net.minecraft.world.level.material.FluidState getFluidState() { return net.minecraft.world.level.material.FluidState.EMPTY; }

    @Override public String toString() { return "Block{" + block + "}"; }
}
