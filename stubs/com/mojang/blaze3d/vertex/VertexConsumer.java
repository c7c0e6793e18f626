// Stand-in for Blaze3D's VertexConsumer: takes a vertex's position, then its attributes, or a whole baked quad
// (the stand-in's recorders count what they are given; attributes they don't keep are ignored).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {}

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.pose().transformDirection(x, y, z, new Vector3f()).normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
