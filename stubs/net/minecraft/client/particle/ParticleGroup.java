// Stand-in for Minecraft's ParticleGroup: the live particles of one ParticleRenderType and how they are extracted.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
    protected final Queue<P> particles = new ArrayDeque<>();

    /**
     * This stub ignores the engine argument, whereas Minecraft's group keeps it.
     */
    protected ParticleGroup(ParticleEngine engine) {}

    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);

    @SuppressWarnings("unchecked")
    void add(Particle particle) { particles.add((P) particle); }

    void tickParticles() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }
}
