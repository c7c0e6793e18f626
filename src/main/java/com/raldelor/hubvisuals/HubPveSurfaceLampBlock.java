package com.raldelor.hubvisuals;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Lamp cells of the PvE gate surface. It takes every property of the sea lantern from HubFrameAnchors.
 */
public final class HubPveSurfaceLampBlock extends Block {
  public HubPveSurfaceLampBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }
}
