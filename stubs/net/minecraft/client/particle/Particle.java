// Stand-in for Minecraft's Particle: a client-side effect that moves and ages on each client tick (through blocks: the
// stand-in has no particle collisions).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected boolean hasPhysics = true;
    protected float gravity, friction = 0.98F;
    protected int age, lifetime = 20;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    public abstract ParticleRenderType getGroup();
}
