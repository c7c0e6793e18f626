// Stand-in for Minecraft's SubmitNodeCollector: what a frame submits to be drawn (the stand-in records it).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    /** A model part as it is posed now, with its children: its boxes as quads. */
    default void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay) {
        submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
            PoseStack at = new PoseStack();
            at.mulPose(pose.pose());
            part.render(at, consumer, light, overlay);
        });
    }

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
