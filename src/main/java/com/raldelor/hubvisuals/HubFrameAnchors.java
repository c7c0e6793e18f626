/*
 * Declares deferred registration for three invisible anchor blocks, four surface blocks and three
 * anchor block entity types, each type bound to exactly one anchor block. Nothing reaches the game
 * registries until attachCommon hands both registers to the mod event bus. After registration,
 * entityType maps a Kind to its type. The private factories give each created entity the kind of
 * the type that built it.
 */
package com.raldelor.hubvisuals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class HubFrameAnchors {
  /**
   * The switch in entityType has no default arm, so adding a constant fails to compile until it
   * gets its own case. It also needs its own block and entity type.
   */
  public enum Kind { PVE, FRONTIER, TRAINER }

  private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(HubFramesMod.MOD_ID);
  private static final DeferredRegister<BlockEntityType<?>> ENTITIES =
    DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, HubFramesMod.MOD_ID);

  public static final DeferredBlock<HubFrameAnchorBlock> PVE = registerBlock("pve_frame_anchor", Kind.PVE);
  public static final DeferredBlock<HubFrameAnchorBlock> FRONTIER = registerBlock("frontier_frame_anchor", Kind.FRONTIER);
  public static final DeferredBlock<HubFrameAnchorBlock> TRAINER = registerBlock("trainer_frame_anchor", Kind.TRAINER);
  /**
   * Surface blocks take their behaviour from a vanilla block through surfaceProperties. Both bar
   * blocks copy iron bars but register under separate names.
   */
  public static final DeferredBlock<HubPveSurfaceGlassBlock> PVE_SURFACE_GLASS =
    BLOCKS.registerBlock("pve_surface_glass", HubPveSurfaceGlassBlock::new,
      () -> surfaceProperties(Blocks.CYAN_STAINED_GLASS));
  public static final DeferredBlock<HubPveSurfaceLampBlock> PVE_SURFACE_LAMP =
    BLOCKS.registerBlock("pve_surface_lamp", HubPveSurfaceLampBlock::new,
      () -> surfaceProperties(Blocks.SEA_LANTERN));
  public static final DeferredBlock<HubLockedSurfaceBarsBlock> FRONTIER_SURFACE_BARS =
    BLOCKS.registerBlock("frontier_surface_bars", HubLockedSurfaceBarsBlock::new,
      () -> surfaceProperties(Blocks.IRON_BARS));
  public static final DeferredBlock<HubLockedSurfaceBarsBlock> TRAINER_SURFACE_BARS =
    BLOCKS.registerBlock("trainer_surface_bars", HubLockedSurfaceBarsBlock::new,
      () -> surfaceProperties(Blocks.IRON_BARS));

  /**
   * ofFullCopy copies the vanilla block's settings. overrideLootTable makes this block drop what
   * that vanilla block drops, so pve_surface_glass drops like cyan stained glass.
   */
  private static BlockBehaviour.Properties surfaceProperties(Block block) {
    return BlockBehaviour.Properties.ofFullCopy(block).overrideLootTable(block.getLootTable());
  }

  /**
   * The supplier calls PVE.get(), which only resolves once blocks are registered. Keeping it
   * inside the lambda defers that call until the block entity type registry fills, which comes
   * after blocks.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HubFrameAnchorBlockEntity>>
      PVE_ENTITY = ENTITIES.register("pve_frame_anchor",
        () -> new BlockEntityType<>(HubFrameAnchors::newPve, new Block[]{PVE.get()}));

  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HubFrameAnchorBlockEntity>>
      FRONTIER_ENTITY = ENTITIES.register("frontier_frame_anchor",
        () -> new BlockEntityType<>(HubFrameAnchors::newFrontier, new Block[]{FRONTIER.get()}));

  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HubFrameAnchorBlockEntity>>
      TRAINER_ENTITY = ENTITIES.register("trainer_frame_anchor",
        () -> new BlockEntityType<>(HubFrameAnchors::newTrainer, new Block[]{TRAINER.get()}));

  /**
   * Anchors get no collision and no occlusion, so neighbouring faces still render. With no loot
   * table, breaking one drops nothing.
   */
  private static DeferredBlock<HubFrameAnchorBlock> registerBlock(String name, Kind kind) {
    return BLOCKS.registerBlock(name, properties -> new HubFrameAnchorBlock(properties, kind),
      () -> BlockBehaviour.Properties.of().noCollision().noOcclusion().noLootTable());
  }

  /**
   * Both registers must be attached during mod construction; otherwise every DeferredBlock and
   * DeferredHolder here stays unbound.
   */
  public static void attachCommon(IEventBus bus) {
    BLOCKS.register(bus);
    ENTITIES.register(bus);
  }

  /**
   * Meant for use after registration, since each get() reads a holder filled in by the registry
   * event.
   */
  public static BlockEntityType<HubFrameAnchorBlockEntity> entityType(Kind kind) {
    return switch (kind) {
      case PVE -> PVE_ENTITY.get();
      case FRONTIER -> FRONTIER_ENTITY.get();
      case TRAINER -> TRAINER_ENTITY.get();
    };
  }

  /**
   * Passed as the PVE type's factory, so PVE_ENTITY.get() here already refers to the type doing
   * the creating.
   */
  private static HubFrameAnchorBlockEntity newPve(BlockPos pos, BlockState state) {
    return new HubFrameAnchorBlockEntity(PVE_ENTITY.get(), pos, state, Kind.PVE);
  }

  private static HubFrameAnchorBlockEntity newFrontier(BlockPos pos, BlockState state) {
    return new HubFrameAnchorBlockEntity(FRONTIER_ENTITY.get(), pos, state, Kind.FRONTIER);
  }

  private static HubFrameAnchorBlockEntity newTrainer(BlockPos pos, BlockState state) {
    return new HubFrameAnchorBlockEntity(TRAINER_ENTITY.get(), pos, state, Kind.TRAINER);
  }

  private HubFrameAnchors() {}
}
