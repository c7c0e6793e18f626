// Stand-in for Minecraft's Blocks: the vanilla blocks this project and the flat stand-in terrain use.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of());
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of());
    public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Colored STAINED_GLASS = new Colored(register("cyan_stained_glass", Block::new, BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, BlockBehaviour.Properties.of().lightLevel(15));
    public static final Block IRON_BARS = register("iron_bars", Block::new, BlockBehaviour.Properties.of().noOcclusion());

    /** The dyed variants of one block; only the colours this project names. */
    public record Colored(Block cyan) {}

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }

    private Blocks() {}
}
