// Stand-in for Minecraft's VertexConsumer: takes vertices and baked quads (the stand-in counts them).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
