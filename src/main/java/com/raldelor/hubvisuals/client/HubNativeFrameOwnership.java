package com.raldelor.hubvisuals.client;

import com.raldelor.hubvisuals.HubFrameAnchorBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Decides, cell by cell, who draws a frame quad: the frame scene, or the block the world itself
 * (natively) renders in that cell. A cell is natively owned when its block is visible and the
 * current resources define its block-state model; the game then draws that block there, and the
 * frame's quads in the cell would only double it. Whether a block has a definition is looked up
 * once per block and resource epoch. Used on the render thread only.
 */
public final class HubNativeFrameOwnership {
    /** One extraction's filter: the quads to light and draw for a quad owned by a cell. */
    @FunctionalInterface
    public interface Extraction {
        Iterable<BakedQuad> retain(BakedQuad quad, Vec3 meshOffset, BlockPos localCell, BlockState worldState);
    }

    private final Supplier<ResourceManager> resources;
    private final Map<Block, Boolean> defined = new HashMap<>();
    private Object definedEpoch;

    public HubNativeFrameOwnership(Supplier<ResourceManager> resources) {
        this.resources = Objects.requireNonNull(resources);
    }

    /** Work from an epoch counts only while the gate still reports that epoch ready. */
    public static boolean current(Object epoch, HubFrameSceneRenderer.ResourceGate gate) {
        return epoch != null && gate.ready(epoch);
    }

    /** A retired epoch retains nothing; a new one forgets the definitions found under the last. */
    public Extraction begin(Object epoch, HubFrameSceneRenderer.ResourceGate gate, HubFrameAnchorBlockEntity anchor) {
        if (!current(epoch, gate)) return (quad, meshOffset, localCell, worldState) -> List.of();
        if (definedEpoch != epoch) {
            defined.clear();
            definedEpoch = epoch;
        }
        final ResourceManager manager = resources.get();
        return (quad, meshOffset, localCell, worldState) -> nativelyOwned(manager, worldState) ? List.of() : List.of(quad);
    }

    private boolean nativelyOwned(ResourceManager manager, BlockState state) {
        if (state.isAir() || state.getRenderShape() == RenderShape.INVISIBLE) return false;
        return defined.computeIfAbsent(state.getBlock(), block -> {
            final Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            return manager.getResource(id.withPath("blockstates/" + id.getPath() + ".json")).isPresent();
        });
    }
}
