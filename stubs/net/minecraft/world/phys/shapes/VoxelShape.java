// Stand-in for Minecraft's VoxelShape: an axis-aligned box in block space, or nothing.
package net.minecraft.world.phys.shapes;

/**
 * Holds exactly one box, unlike Minecraft's VoxelShape, which can hold many boxes.
 */
public final class VoxelShape {
    final double minX, minY, minZ, maxX, maxY, maxZ;

    VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    public VoxelShape move(double x, double y, double z) { return new VoxelShape(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }

    public boolean isEmpty() { return minX >= maxX || minY >= maxY || minZ >= maxZ; }

    public net.minecraft.world.phys.AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new net.minecraft.world.phys.AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
