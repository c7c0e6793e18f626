/*
 * Defines a block that draws nothing and has an empty shape, and stands for one anchor kind fixed
 * at construction. When the game places it, newBlockEntity asks HubFrameAnchors for the entity
 * type registered for that kind. That type's factory then builds an entity carrying the same kind.
 */
package com.raldelor.hubvisuals;

import com.mojang.serialization.MapCodec;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HubFrameAnchorBlock extends BaseEntityBlock {
  private final HubFrameAnchors.Kind kind;

  public HubFrameAnchorBlock(BlockBehaviour.Properties properties, HubFrameAnchors.Kind kind) {
    super(properties);
    // A null kind fails here, at block construction, not later inside newBlockEntity.
    this.kind = Objects.requireNonNull(kind);
  }

  public HubFrameAnchors.Kind kind() {
    return kind;
  }

  @Override
  protected MapCodec<HubFrameAnchorBlock> codec() {
    // The lambda captures this instance's kind, so any block decoded through this codec gets the
    // same kind as the block that supplied it.
    return simpleCodec(properties -> new HubFrameAnchorBlock(properties, kind));
  }

  @Override
  public HubFrameAnchorBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
    return HubFrameAnchors.entityType(kind).create(pos, state);
  }

  @Override
  protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
    // An empty outline shape leaves no hit box to aim at. Collision is also off through the
    // noCollision properties set when the block is registered.
    return Shapes.empty();
  }
}
