// Stand-in for Minecraft's FluidState: the fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
}
