// Stand-in for Minecraft's LevelRenderer: each frame it extracts and submits the level's block entities that have a
// renderer and are in view, then the particle groups. Submissions are recorded (source, render type, quads), not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private volatile Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = Map.of();
    private volatile List<String> submitted = List.of();

    /** At each resource reload, as the block entity render dispatcher does. */
    public void createRenderers() { renderers = BlockEntityRenderers.createBlockEntityRenderers(new BlockEntityRendererProvider.Context()); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderLevel(ClientLevel level, Camera camera, ParticleEngine particles) {
        List<String> frame = new ArrayList<>();
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera.position();
        // Only block entities and particle groups are submitted here, with no terrain or entities,
        // unlike the game.
        for (BlockEntity blockEntity : level.blockEntities()) {
            BlockEntityRenderer renderer = renderers.get(blockEntity.getType());
            if (renderer != null) render(frame, renderer, blockEntity, camera.position(), cameraState);
        }
        particles.groups().forEach((type, group) -> submit(frame, "particles " + type.name(), collector -> {
            // Partial tick 0 and a frustum that sees everything mean particles are neither
            // interpolated nor culled here.
            ParticleGroupRenderState state = group.extractRenderState(new Frustum(), camera, 0);
            state.submit(collector, cameraState);
            state.clear();
        }));
        submitted = List.copyOf(frame);
    }

    /** Launcher only: what the last frame submitted. */
    public List<String> submitted() { return submitted; }

    private static <T extends BlockEntity, S extends BlockEntityRenderState> void render(List<String> frame, BlockEntityRenderer<T, S> renderer, T blockEntity,
            Vec3 camera, CameraRenderState cameraState) {
        if (!renderer.shouldRender(blockEntity, camera)) return;
        S state = renderer.createRenderState();
        // Break progress is always null here, so no crumbling overlay is extracted, unlike the
        // game.
        renderer.extractRenderState(blockEntity, state, 0, camera, null);
        PoseStack pose = new PoseStack();
        pose.translate(blockEntity.getBlockPos().getX() - camera.x, blockEntity.getBlockPos().getY() - camera.y, blockEntity.getBlockPos().getZ() - camera.z);
        submit(frame, BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()) + " at " + blockEntity.getBlockPos().toShortString(),
                collector -> renderer.submit(state, pose, collector, cameraState));
    }

    private static void submit(List<String> frame, String source, Consumer<SubmitNodeCollector> submission) {
        List<String> parts = new ArrayList<>();
        submission.accept((poseStack, type, geometry) -> {
            int[] quads = new int[2];
            geometry.render(poseStack.last(), new VertexConsumer() {
                @Override public VertexConsumer addVertex(float x, float y, float z) { quads[1]++; return this; }
                @Override public void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) { quads[0]++; }
            });
            parts.add(type + " " + (quads[0] + quads[1] / 4) + " quads");
        });
        frame.add(source + ": " + (parts.isEmpty() ? "nothing" : String.join(", ", parts)));
    }
}
