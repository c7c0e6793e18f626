// Stand-in for Minecraft's BlockState: a block and its property values (properties are added as callers need them).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) { this(block, Map.of()); }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    /**
     * Any property is accepted and added here, while the game throws IllegalArgumentException for
     * a property the block's state definition lacks; and each call here makes a new state object
     * with no equals, where the game hands back one shared instance per combination of values.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(block, Map.copyOf(next));
    }
    public RenderShape getRenderShape() { return block.renderShape(this); }
    public int getLightEmission(BlockGetter level, BlockPos pos) { return block.properties().lightEmission(); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.shape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.collisionShape(this, level, pos, CollisionContext.empty()); }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        return !shape.isEmpty() && shape.bounds().equals(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
    }

    @Override public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values); }
}
