// Stand-in for Minecraft's ModelPart: a posed part of a model (position in pixels, rotation in radians, from its
// initial pose) with its boxes and named children; render emits each box as six quads.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot, xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** This part and every part below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> parts = new ArrayList<>(List.of(this));
        children.values().forEach(child -> parts.addAll(child.getAllParts()));
        return parts;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
        resetPose();
    }

    public void resetPose() {
        x = initialPose.x(); y = initialPose.y(); z = initialPose.z();
        xRot = initialPose.xRot(); yRot = initialPose.yRot(); zRot = initialPose.zRot();
        xScale = yScale = zScale = 1;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.mulPose(new Matrix4f().translation(x / 16, y / 16, z / 16).rotateZYX(zRot, yRot, xRot).scale(xScale, yScale, zScale));
    }

    /** A visible part: its boxes (in blocks, posed) as quads, then its children's. */
    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (Cube cube : cubes) cube.compile(poseStack.last(), consumer, light, overlay);
        for (ModelPart child : children.values()) child.render(poseStack, consumer, light, overlay);
        poseStack.popPose();
    }

    /** A box, in pixels from the part's pivot. */
    public static class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }

        /** Its six faces, each a quad facing out along one axis. */
        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
            float[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    int u = (axis + 1) % 3, v = (axis + 2) % 3;
                    float[] normal = new float[3];
                    normal[axis] = side == 0 ? -1 : 1;
                    for (int corner = 0; corner < 4; corner++) {
                        float[] point = new float[3];
                        point[axis] = side == 0 ? min[axis] : max[axis];
                        point[u] = corner == 1 || corner == 2 ? max[u] : min[u];
                        point[v] = corner >= 2 ? max[v] : min[v];
                        consumer.addVertex(pose, point[0] / 16, point[1] / 16, point[2] / 16).setColor(-1).setUv(0, 0).setOverlay(overlay).setLight(light)
                                .setNormal(pose, normal[0], normal[1], normal[2]);
                    }
                }
            }
        }
    }
}
