// Stand-in for Minecraft's Blocks: the vanilla blocks this project and the flat stand-in terrain use.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of());
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of());
    public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, BlockBehaviour.Properties.of().lightLevel(15));
    public static final Block IRON_BARS = register("iron_bars", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    /**
     * The game's water and lava blocks also carry a LEVEL property for flowing states; here each
     * has only its default state.
     */
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), BlockBehaviour.Properties.of().noCollision());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), BlockBehaviour.Properties.of().noCollision().lightLevel(15));
    public static final Block FIRE = register("fire", Block::new, BlockBehaviour.Properties.of().noCollision().lightLevel(15));
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, BlockBehaviour.Properties.of().noCollision().lightLevel(10));
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, BlockBehaviour.Properties.of().lightLevel(3));
    public static final Block CACTUS = register("cactus", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block COBWEB = register("cobweb", Block::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block::new, BlockBehaviour.Properties.of().noOcclusion());
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Block::new, BlockBehaviour.Properties.of().noOcclusion().lightLevel(15));
    // Campfires are placed lit, furnaces unlit, as in the game.
    public static final Block CAMPFIRE = register("campfire", p -> lit(new Block(p), true), BlockBehaviour.Properties.of().noOcclusion().lightLevel(15));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", p -> lit(new Block(p), true), BlockBehaviour.Properties.of().noOcclusion().lightLevel(10));
    /**
     * Light emission here is one number per block that ignores LIT, unlike the game, where
     * furnaces, blast furnaces and smokers give light 13 only while lit and campfires give 15
     * (soul campfires 10) only while lit.
     */
    public static final Block FURNACE = register("furnace", p -> lit(new Block(p), false), BlockBehaviour.Properties.of());
    public static final Block BLAST_FURNACE = register("blast_furnace", p -> lit(new Block(p), false), BlockBehaviour.Properties.of());
    public static final Block SMOKER = register("smoker", p -> lit(new Block(p), false), BlockBehaviour.Properties.of());

    /**
     * Only LIT is set here; the game's default states for these blocks also carry a facing, and a
     * campfire's also carries signal-fire and waterlogged values.
     */
    private static Block lit(Block block, boolean lit) {
        block.registerDefaultState(block.defaultBlockState().setValue(BlockStateProperties.LIT, lit));
        return block;
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }

    private Blocks() {}
}
