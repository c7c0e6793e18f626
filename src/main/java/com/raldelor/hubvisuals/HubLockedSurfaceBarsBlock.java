package com.raldelor.hubvisuals;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Bars that close the Frontier and Trainer gates. They take every property of iron bars from
 * HubFrameAnchors.
 */
public final class HubLockedSurfaceBarsBlock extends Block {
  public HubLockedSurfaceBarsBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }
}
