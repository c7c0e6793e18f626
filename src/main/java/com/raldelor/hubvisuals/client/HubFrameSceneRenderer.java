/*
 * Renders the frame scene attached to an anchor block entity. Extraction finds the baked mesh for
 * the anchor's scene, gives each quad a world cell, lights it against that cell's block state, and
 * groups the lit quads by render type and mesh offset into batches stored in State. submit then
 * replays those batches through the biased opaque pipelines. Both phases are tied to a resource
 * epoch from ResourceGate, so batches from an epoch that HubNativeFrameOwnership.current no longer
 * accepts are not drawn. Extraction stops with no batches and a status string when the scene,
 * model, lighting chunks or material layer is not usable.
 */
package com.raldelor.hubvisuals.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.raldelor.hubvisuals.HubFrameAnchorBlockEntity;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.ao.EnhancedBlockModelLighter;

import org.joml.Vector3f;

public final class HubFrameSceneRenderer implements BlockEntityRenderer<HubFrameAnchorBlockEntity, HubFrameSceneRenderer.State> {
    public interface ResourceGate {
        Object currentEpoch();

        boolean ready(Object epoch);
    }

    public static final class State extends BlockEntityRenderState {
        private Object epoch;
        private List<Batch> batches = List.of();
        /**
         * Diagnostic status only; submit reads epoch and batches, never this string.
         */
        public String extractionStatus = "NOT_EXTRACTED";
    }

    /**
     * Two quads share a batch only when both the render type and the mesh offset are equal,
     * because submit translates once per batch.
     */
    private record BatchKey(RenderType type, Vec3 offset) {
    }

    /**
     * Holds the untouched model-space quad plus per-vertex colour and packed light computed during
     * extraction, so submit can replay lighting without sampling the level.
     */
    private record LitQuad(
        BakedQuad original,
        int c0, int c1, int c2, int c3,
        int l0, int l1, int l2, int l3
    ) {
        static LitQuad capture(final BakedQuad original, final QuadInstance instance) {
            return new LitQuad(
                original,
                instance.getColor(0), instance.getColor(1), instance.getColor(2), instance.getColor(3),
                instance.getLightCoords(0), instance.getLightCoords(1), instance.getLightCoords(2), instance.getLightCoords(3)
            );
        }

        void apply(final QuadInstance instance) {
            instance.setColor(0, c0);
            instance.setColor(1, c1);
            instance.setColor(2, c2);
            instance.setColor(3, c3);
            instance.setLightCoords(0, l0);
            instance.setLightCoords(1, l1);
            instance.setLightCoords(2, l2);
            instance.setLightCoords(3, l3);
            instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
        }
    }

    private record Batch(RenderType type, Vec3 offset, List<LitQuad> quads) {
    }

    private final ModelManager models;
    private final ResourceGate resources;
    private final BooleanSupplier ambientOcclusion;
    private static final HubNativeFrameOwnership NATIVE_OWNERSHIP = new HubNativeFrameOwnership(
        () -> Minecraft.getInstance().getResourceManager()
    );
    /**
     * Used both as the reported view distance and as the radius in shouldRender.
     */
    private static final int VIEW_DISTANCE = 512;

    public HubFrameSceneRenderer(final ModelManager models, final ResourceGate resources, final BooleanSupplier ambientOcclusion) {
        this.models = Objects.requireNonNull(models);
        this.resources = Objects.requireNonNull(resources);
        this.ambientOcclusion = Objects.requireNonNull(ambientOcclusion);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public AABB getRenderBoundingBox(final HubFrameAnchorBlockEntity blockEntity) {
        final var scene = HubFrameSceneModels.Scene.forKind(blockEntity.kind());
        // Scene bounds are already offset into anchor-relative space, so only the block position
        // is added; kinds without a scene get a one-block box.
        return scene == null ? new AABB(blockEntity.getBlockPos()) : scene.localBounds().move(blockEntity.getBlockPos());
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    @Override
    public boolean shouldRender(final HubFrameAnchorBlockEntity blockEntity, final Vec3 camera) {
        final var bounds = getRenderBoundingBox(blockEntity);
        // Per-axis gap between the camera and the box, zero when the camera lies within that axis
        // range; minX 10, maxX 20, camera x 25 gives max(max(-15,0),5)=5.
        final double dx = Math.max(Math.max(bounds.minX - camera.x(), 0), camera.x() - bounds.maxX);
        final double dy = Math.max(Math.max(bounds.minY - camera.y(), 0), camera.y() - bounds.maxY);
        final double dz = Math.max(Math.max(bounds.minZ - camera.z(), 0), camera.z() - bounds.maxZ);
        // Squared comparison avoids a square root; the limit is 512*512 = 262144, so a gap of 5 on
        // each axis (75) passes.
        return dx * dx + dy * dy + dz * dz <= (double) VIEW_DISTANCE * VIEW_DISTANCE;
    }

    @Override
    public void extractRenderState(
        final HubFrameAnchorBlockEntity blockEntity,
        final State state,
        final float partialTick,
        final Vec3 cameraPosition,
        final ModelFeatureRenderer.CrumblingOverlay crumbling
    ) {
        // State objects are reused, so the batches and epoch are cleared before any early return;
        // otherwise a failed extraction would keep drawing the previous frame's quads.
        BlockEntityRenderState.extractBase(blockEntity, state, crumbling);
        state.batches = List.of();
        state.epoch = null;
        state.extractionStatus = "UNREADY";

        final var epoch = resources.currentEpoch();
        final var scene = HubFrameSceneModels.Scene.forKind(blockEntity.kind());
        // If any of these checks fails, the status stays UNREADY and nothing is drawn.
        if (scene == null || epoch == null || !HubNativeFrameOwnership.current(epoch, resources) || !(blockEntity.getLevel() instanceof ClientLevel level)) {
            return;
        }

        final var lighter = EnhancedBlockModelLighter.newInstance();
        final Map<BatchKey, ArrayList<LitQuad>> grouped = new LinkedHashMap<>();
        // Chunk keys already confirmed as loaded, shared by every quad in this extraction so each
        // chunk is queried once.
        final var lightingChunks = new LongOpenHashSet();
        final var ownership = NATIVE_OWNERSHIP.begin(epoch, resources, blockEntity);
        for (final var mesh : scene.meshes()) {
            final var model = models.getStandaloneModel(mesh.key());
            // One unusable mesh abandons the whole scene; anything already grouped is dropped
            // because grouped is never published.
            if (model == null || !model.usable()) {
                state.extractionStatus = "MODEL_UNAVAILABLE";
                return;
            }

            for (final var quad : model.quads().getAll()) {
                final var localCell = ownerCell(quad, mesh.offset());
                final var cell = blockEntity.getBlockPos().offset(localCell);
                // Lighting reads blocks around the owning cell, so a missing neighbour chunk
                // aborts the extraction rather than producing partial light.
                if (!lightingChunksLoaded(level, cell, lightingChunks)) {
                    state.extractionStatus = "LIGHTING_CHUNK_UNAVAILABLE";
                    return;
                }
                final var blockState = level.getBlockState(cell);
                // Ownership may yield none, one or several quads for each source quad, and each
                // retained quad is lit and batched on its own.
                for (final var retained : ownership.retain(quad, mesh.offset(), localCell, blockState)) {

                // Lighting is sampled relative to the owning cell.
                final var baked = localize(retained, mesh.offset(), localCell);
                final var instance = new QuadInstance();
                lighter.reset();
                // Smooth AO needs all five conditions: the mesh flag, the model's AO, the runtime
                // toggle, the quad material's AO and a non-emitting owning block; otherwise the
                // quad is lit flat.
                final boolean spatialAo = mesh.spatialAmbientOcclusion()
                    && model.ambientOcclusion()
                    && ambientOcclusion.getAsBoolean()
                    && retained.materialInfo().ambientOcclusion()
                    && blockState.getLightEmission(level, cell) == 0;
                if (spatialAo) {
                    lighter.prepareQuadAmbientOcclusion(level, blockState, cell, baked, instance);
                } else {
                    lighter.prepareQuadFlat(level, blockState, cell, -1, baked, instance);
                }

                // BakedFrame.valid already rejects translucent quads, and reaching this branch
                // aborts the whole extraction.
                final RenderType type = switch (retained.materialInfo().layer()) {
                    case SOLID -> HubOpaquePipelines.solid();
                    case CUTOUT -> HubOpaquePipelines.cutout();
                    case TRANSLUCENT -> null;
                };
                if (type == null) {
                    state.extractionStatus = "UNEXPECTED_ARCHITECTURE_TRANSPARENCY";
                    return;
                }
                final var key = new BatchKey(type, mesh.offset());
                // LinkedHashMap keeps first-seen key order, so batches are submitted in the order
                // their type and offset first appear. The captured quad is the retained,
                // non-localized one; only its lighting comes from the localized copy.
                grouped.computeIfAbsent(key, ignored -> new ArrayList<>()).add(LitQuad.capture(retained, instance));
                }
            }
        }
        // The epoch is checked again after the loop, so quads built while the resources were
        // swapped are thrown away instead of published.
        if (!HubNativeFrameOwnership.current(epoch, resources)) {
            state.extractionStatus = "RESOURCE_EPOCH_RETIRED";
            return;
        }
        final var batches = new ArrayList<Batch>();
        // Copies are taken so the published lists cannot change after extraction.
        grouped.forEach((key, quads) -> batches.add(new Batch(key.type(), key.offset(), List.copyOf(quads))));
        state.epoch = epoch;
        state.batches = List.copyOf(batches);
        state.extractionStatus = "EXTRACTED_NOT_RENDER_PROOF";
    }

    // The cell containing the quad's centre, nudged slightly against its facing direction.
    private static BlockPos ownerCell(final BakedQuad quad, final Vec3 offset) {
        double x = 0;
        double y = 0;
        double z = 0;
        for (int i = 0; i < 4; i++) {
            final var p = quad.position(i);
            x += p.x();
            y += p.y();
            z += p.z();
        }
        // Example: a quad facing -z (normal z = -1) centred on z = 5.0 moves to 5.000244 and lands
        // in cell 5, while one facing +z moves to 4.999756 and lands in cell 4.
        final var normal = quad.direction().getUnitVec3f();
        return BlockPos.containing(
            x / 4 + offset.x() - normal.x() / 4096,
            y / 4 + offset.y() - normal.y() / 4096,
            z / 4 + offset.z() - normal.z() / 4096
        );
    }

    /**
     * Rebuilds the quad with positions relative to its owning cell and keeps its UVs, direction,
     * material, normals and colours unchanged, so the lighter works in that cell's local frame.
     */
    private static BakedQuad localize(final BakedQuad quad, final Vec3 offset, final BlockPos cell) {
        final var p0 = localPosition(quad, 0, offset, cell);
        final var p1 = localPosition(quad, 1, offset, cell);
        final var p2 = localPosition(quad, 2, offset, cell);
        final var p3 = localPosition(quad, 3, offset, cell);
        return new BakedQuad(
            p0, p1, p2, p3,
            quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3(),
            quad.direction(), quad.materialInfo(), quad.bakedNormals(), quad.bakedColors()
        );
    }

    /**
     * Example: vertex y 44.5 with offset y -43 and owning cell y 1 gives 44.5 - 43 - 1 = 0.5.
     */
    private static Vector3f localPosition(final BakedQuad quad, final int vertex, final Vec3 offset, final BlockPos cell) {
        final var p = quad.position(vertex);
        return new Vector3f(
            (float) (p.x() + offset.x() - cell.getX()),
            (float) (p.y() + offset.y() - cell.getY()),
            (float) (p.z() + offset.z() - cell.getZ())
        );
    }

    private static boolean lightingChunksLoaded(
        final ClientLevel level,
        final BlockPos cell,
        final LongOpenHashSet loaded
    ) {
        // Covers cells within two blocks on x and z. Addition binds tighter than >>, and >>4
        // floors negative values too: x = -1 gives chunks -3>>4 = -1 through 1>>4 = 0.
        final int minChunkX = cell.getX() - 2 >> 4;
        final int maxChunkX = cell.getX() + 2 >> 4;
        final int minChunkZ = cell.getZ() - 2 >> 4;
        final int maxChunkZ = cell.getZ() + 2 >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // chunkX goes into the high 32 bits and chunkZ's low 32 bits are masked as
                // unsigned, so a negative z cannot overwrite the x half.
                final long packed = (long) chunkX << 32 | chunkZ & 4294967295L;
                if (loaded.contains(packed)) {
                    continue;
                }
                // load=false returns only chunks already present at FULL status; null means the
                // chunk is missing.
                if (level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false) == null) {
                    return false;
                }
                loaded.add(packed);
            }
        }
        return true;
    }

    @Override
    public void submit(
        final State state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState camera
    ) {
        final var epoch = state.epoch;
        // States that were never extracted, or whose epoch has retired, draw nothing.
        if (epoch == null || !HubNativeFrameOwnership.current(epoch, resources)) {
            return;
        }
        // If any batch type is not one of the compiled hub pipelines, or the call is off the
        // render thread, the whole scene is skipped rather than drawn partly.
        if (!HubOpaquePipelines.available(state.batches.stream().map(Batch::type).toList())) {
            return;
        }
        for (final var batch : state.batches) {
            poseStack.pushPose();
            // LitQuad keeps model-space positions, so the mesh offset is applied here, for example
            // (0,-43,1) for PVE.
            poseStack.translate(batch.offset().x(), batch.offset().y(), batch.offset().z());
            final var quads = batch.quads();
            collector.submitCustomGeometry(poseStack, batch.type(), (pose, buffer) -> {
                // The callback runs later, when the collector flushes, so the epoch is checked
                // again before any vertex is written.
                if (!HubNativeFrameOwnership.current(epoch, resources)) {
                    return;
                }
                final var instance = new QuadInstance();
                for (final var quad : quads) {
                    quad.apply(instance);
                    buffer.putBakedQuad(pose, quad.original(), instance);
                }
            });
            poseStack.popPose();
        }
    }
}
