// Stand-in for Minecraft's Fluids: no fluid, water and lava (source blocks only).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(null);
    public static final Fluid WATER = new Fluid(FluidTags.WATER);
    public static final Fluid LAVA = new Fluid(FluidTags.LAVA);

    private Fluids() {}
}
