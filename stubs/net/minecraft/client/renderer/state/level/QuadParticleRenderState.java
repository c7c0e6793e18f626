// Stand-in for Minecraft's QuadParticleRenderState: the quads of single-quad particles for a frame, submitted as
// camera-facing squares.
package net.minecraft.client.renderer.state.level;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class QuadParticleRenderState {
    private record Quad(SingleQuadParticle.Layer layer, double x, double y, double z, float size, TextureAtlasSprite sprite, float r, float g, float b, float a) {}

    private final List<Quad> quads = new ArrayList<>();

    public void add(SingleQuadParticle.Layer layer, double x, double y, double z, float size, TextureAtlasSprite sprite, float r, float g, float b, float a) {
        quads.add(new Quad(layer, x, y, z, size, sprite, r, g, b, a));
    }

    public boolean isEmpty() { return quads.isEmpty(); }

    public void submit(SubmitNodeCollector nodes, CameraRenderState camera) {
        if (quads.isEmpty()) return;
        List<Quad> frame = List.copyOf(quads);
        nodes.submitCustomGeometry(new PoseStack(), RenderTypes.translucentParticle(), (pose, buffer) -> {
            for (Quad quad : frame) {
                float x = (float) (quad.x - camera.pos.x), y = (float) (quad.y - camera.pos.y), z = (float) (quad.z - camera.pos.z), s = quad.size;
                // Each square lies in a plane of fixed z, with no rotation, colour or UVs, and
                // every layer shares one render type; Minecraft turns each quad to face the
                // camera.
                buffer.addVertex(x - s, y - s, z).addVertex(x + s, y - s, z).addVertex(x + s, y + s, z).addVertex(x - s, y + s, z);
            }
        });
    }

    public void clear() { quads.clear(); }
}
