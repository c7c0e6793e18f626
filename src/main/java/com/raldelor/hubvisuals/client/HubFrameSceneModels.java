/*
 * Declares the baked frame meshes for the three hub scenes and registers them as standalone
 * models. Each Scene holds its render bounds and one mesh. The mesh's id in the primalrealms
 * namespace, its key and its offset come from mesh(). registerStandalone bakes each mesh's top
 * geometry with no rotation into a BakedFrame, which records at bake time whether the quads are
 * usable. Renderers look the meshes up by key and check that flag before drawing.
 */
package com.raldelor.hubvisuals.client;

import com.raldelor.hubvisuals.HubFrameAnchors;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public final class HubFrameSceneModels {
    private HubFrameSceneModels() {
    }

    public record BakedFrame(
        QuadCollection quads,
        boolean ambientOcclusion,
        boolean usable
    ) {
        public BakedFrame(QuadCollection quads, final boolean ambientOcclusion) {
            this(quads, ambientOcclusion, valid(quads));
        }

        /**
         * Returns false for null or empty geometry, and for any quad that uses the missingno
         * sprite or sits on the translucent layer, so one bad quad marks the whole frame unusable.
         */
        private static boolean valid(final QuadCollection quads) {
            if (quads == null || quads.getAll().isEmpty()) {
                return false;
            }
            final var missingId = Identifier.fromNamespaceAndPath("minecraft", "missingno");
            return quads.getAll().stream().noneMatch(quad -> quad.materialInfo().sprite().contents().name().equals(missingId)
                || quad.materialInfo().layer() == ChunkSectionLayer.TRANSLUCENT);
        }
    }

    public record Mesh(
        Identifier modelId,
        StandaloneModelKey<BakedFrame> key,
        Vec3 offset,
        boolean spatialAmbientOcclusion
    ) {
    }

    /**
     * The key's name supplier yields the same id string, so the registration and the lookup share
     * one identity.
     */
    private static Mesh mesh(final String model, final Vec3 offset, final boolean spatialAmbientOcclusion) {
        final var id = Identifier.fromNamespaceAndPath("primalrealms", model);
        return new Mesh(id, new StandaloneModelKey<>(id::toString), offset, spatialAmbientOcclusion);
    }

    public enum Scene {
        /**
         * Bounds are written in the mesh's own frame and shifted by the offset in the constructor;
         * PVE's y range of 1..34.5 moved by -43 becomes -42..-8.5 relative to the anchor.
         */
        PVE(new AABB(-19, 1, -9, 20, 34.5, 8), "pve", new Vec3(0, -43, 1)),
        FRONTIER(new AABB(-10, 1, -6, 11, 25, 7), "frontier", new Vec3(0, -26, 0)),
        TRAINER(new AABB(-10, 1, -6, 11, 29, 7), "trainer", new Vec3(0, -30, 0));

        private final AABB localBounds;
        private final List<Mesh> meshes;

        Scene(final AABB localBounds, final String meshName, final Vec3 meshOffset) {
            this.localBounds = localBounds.move(meshOffset);
            meshes = List.of(mesh("hub_frame/" + meshName, meshOffset, true));
        }

        public AABB localBounds() {
            return localBounds;
        }

        public List<Mesh> meshes() {
            return meshes;
        }

        /**
         * A null kind maps to null, and callers treat that as "no scene".
         */
        public static Scene forKind(final HubFrameAnchors.Kind kind) {
            return switch (kind) {
                case null -> null;
                case PVE -> PVE;
                case FRONTIER -> FRONTIER;
                case TRAINER -> TRAINER;
            };
        }
    }

    /**
     * Registers one unbaked model per mesh key. The baking lambda runs on resource reload, so
     * usable is recomputed from fresh quads each time.
     */
    public static void registerStandalone(final ModelEvent.RegisterStandalone event) {
        for (final var scene : Scene.values()) {
            for (final var mesh : scene.meshes()) {
                event.register(
                    mesh.key(),
                    new SimpleUnbakedStandaloneModel<>(
                        mesh.modelId(),
                        (model, baker, key) -> new BakedFrame(
                            model.bakeTopGeometry(model.getTopTextureSlots(), baker, BlockModelRotation.IDENTITY),
                            model.getTopAmbientOcclusion()
                        )
                    )
                );
            }
        }
    }
}
