// Stand-in for Minecraft's Fluid: a fluid kind and the tag it belongs to.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final TagKey<Fluid> tag;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(TagKey<Fluid> tag) { this.tag = tag; }

    public FluidState defaultFluidState() { return defaultState; }
    boolean is(TagKey<Fluid> other) { return tag != null && tag.equals(other); }
}
