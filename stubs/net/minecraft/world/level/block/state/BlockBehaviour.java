// Stand-in for Minecraft's BlockBehaviour and its Properties: only what this project and the launcher call.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    private final Optional<ResourceKey<LootTable>> drops;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        // A block built without setId gets no loot table here, while the game refuses to build a
        // block whose id is unset.
        this.drops = properties.drops != null ? properties.drops
                : Optional.ofNullable(properties.id).map(id -> ResourceKey.create(LootTable.REGISTRY,
                        id.identifier().withPrefix("blocks/")));
    }

    public Properties properties() { return properties; }

    /** A block's codec that reads and writes no fields: it decodes to the factory's block with plain properties. */
    protected static <B extends net.minecraft.world.level.block.Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return new MapCodec<>() {
            @Override public DataResult<JsonObject> encodeJson(B input, JsonObject into) { return DataResult.success(into); }
            @Override public DataResult<B> decodeJson(JsonObject map) { return DataResult.success(factory.apply(Properties.of())); }
        };
    }

    public final Optional<ResourceKey<LootTable>> getLootTable() { return drops; }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /** A whole block; air, as the game's air block, none. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.isAir() ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    public static class Properties {
        ResourceKey<net.minecraft.world.level.block.Block> id;
        Optional<ResourceKey<LootTable>> drops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        int lightEmission;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.hasCollision = block.properties.hasCollision;
            copy.canOcclude = block.properties.canOcclude;
            copy.lightEmission = block.properties.lightEmission;
            return copy;
        }

        public Properties setId(ResourceKey<net.minecraft.world.level.block.Block> id) { this.id = id; return this; }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noLootTable() { drops = Optional.empty(); return this; }
        public Properties overrideLootTable(Optional<ResourceKey<LootTable>> table) { drops = table; return this; }
        /**
         * The game takes a function of the block state, so light can depend on values such as LIT;
         * here one number serves every state of the block.
         */
        public Properties lightLevel(int level) { lightEmission = level; return this; }
        public int lightEmission() { return lightEmission; }
    }

}
