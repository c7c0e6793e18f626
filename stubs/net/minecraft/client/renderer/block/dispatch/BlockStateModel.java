// Stand-in for Minecraft's BlockStateModel: a block state's baked model, and its unbaked form as a block-state file gives
// it: a variant ({"model": …}) or, with "type", a model type registered through RegisterBlockStateModels.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    default void collectParts(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
        collectParts(random, parts);
    }

    default Object createGeometryKey(BlockAndTintGetter level, BlockPos position, BlockState state, RandomSource random) { return this; }

    Material.Baked particleMaterial();

    default Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos position, BlockState state) { return particleMaterial(); }

    default int materialFlags() { return 0; }

    default int materialFlags(BlockAndTintGetter level, BlockPos position, BlockState state) { return materialFlags(); }

    interface Unbaked extends ResolvableModel {
        /**
         * Encoding always throws here, unlike the game's codec, and decoding takes only a JSON
         * object, so a weighted list of variants given as an array fails.
         */
        Codec<Unbaked> CODEC = Codec.of(unbaked -> { throw new UnsupportedOperationException("The stand-in only reads block-state files"); }, json -> {
            if (!json.isJsonObject()) return DataResult.error(() -> "Not a block-state model: " + json);
            if (!json.getAsJsonObject().has("type")) return Variant.CODEC.decodeJson(json).map(Unbaked::of);
            Identifier type = Identifier.tryParse(json.getAsJsonObject().get("type").getAsString());
            MapCodec<? extends Unbaked> codec = type == null ? null : RegisterBlockStateModels.codec(type);
            return codec == null ? DataResult.error(() -> "Unknown block-state model type " + type) : codec.decodeJson(json.getAsJsonObject()).map(Unbaked.class::cast);
        });

        BlockStateModel bake(ModelBaker baker);

        /** A single variant. */
        static Unbaked of(Variant variant) {
            return new Unbaked() {
                @Override public void resolveDependencies(Resolver resolver) { variant.resolveDependencies(resolver); }

                @Override public BlockStateModel bake(ModelBaker baker) {
                    BlockStateModelPart part = variant.bake(baker);
                    return new BlockStateModel() {
                        @Override public void collectParts(RandomSource random, List<BlockStateModelPart> parts) { parts.add(part); }
                        @Override public Material.Baked particleMaterial() { return part.particleMaterial(); }
                    };
                }
            };
        }
    }
}
