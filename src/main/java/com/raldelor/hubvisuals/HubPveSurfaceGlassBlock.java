package com.raldelor.hubvisuals;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Glass of the PvE gate surface. It takes every property of cyan stained glass from HubFrameAnchors.
 */
public final class HubPveSurfaceGlassBlock extends Block {
  public HubPveSurfaceGlassBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }
}
