// Stand-in for Minecraft's FluidState: the stand-in world holds no fluids, so every block's is the empty one.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return true; }
}
