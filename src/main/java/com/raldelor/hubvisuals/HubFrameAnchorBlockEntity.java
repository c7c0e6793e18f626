/*
 * Block entity that records which anchor kind it belongs to and holds no other state.
 */
package com.raldelor.hubvisuals;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class HubFrameAnchorBlockEntity extends BlockEntity {
  private final HubFrameAnchors.Kind kind;

  /**
   * Package-private, so only the factory methods in HubFrameAnchors build it. Each factory pairs
   * the kind with its matching type.
   */
  HubFrameAnchorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, HubFrameAnchors.Kind kind) {
    super(type, pos, state);
    this.kind = Objects.requireNonNull(kind);
  }

  public HubFrameAnchors.Kind kind() {
    return kind;
  }
}
