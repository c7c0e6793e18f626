// Stand-in for Minecraft's ParticleGroupRenderState: a particle group's extracted frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector nodes, CameraRenderState camera);

    void clear();
}
