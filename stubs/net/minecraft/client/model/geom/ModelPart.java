// Stand-in for Minecraft's ModelPart: a posed part of a model (position in pixels, rotation in radians) with its boxes
// and named children; nothing is drawn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot, xScale = 1, yScale = 1, zScale = 1;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void resetPose() {
        x = y = z = xRot = yRot = zRot = 0;
        xScale = yScale = zScale = 1;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.mulPose(new Matrix4f().translation(x / 16, y / 16, z / 16).rotateZYX(zRot, yRot, xRot).scale(xScale, yScale, zScale));
    }

    /** A box, in pixels from the part's pivot. */
    public static class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
    }
}
