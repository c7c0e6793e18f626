// Stand-in for Minecraft's WorldBorder: the default border, centred on 0, 0; it never moves here.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private static final double HALF = 29_999_984;

    public boolean isWithinBounds(double x, double z) { return x >= -HALF && x < HALF && z >= -HALF && z < HALF; }
    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 0.99, pos.getZ() + 0.99); }
    public boolean isWithinBounds(AABB box) { return isWithinBounds(box.minX, box.minZ) && isWithinBounds(box.maxX - 1.0E-5, box.maxZ - 1.0E-5); }
}
