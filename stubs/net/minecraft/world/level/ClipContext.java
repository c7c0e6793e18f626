// Stand-in for Minecraft's ClipContext: a ray from one point to another, what blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Fluid fluid() { return fluid; }

    /** Only the collision shapes of blocks here. */
    public enum Block { COLLIDER }

    public enum Fluid {
        NONE, ANY;

        public boolean canPick(FluidState state) { return this == ANY && !state.isEmpty(); }
    }
}
