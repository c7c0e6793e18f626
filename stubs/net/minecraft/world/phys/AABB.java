// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public AABB expandTowards(Vec3 by) {
        return new AABB(minX + Math.min(0, by.x), minY + Math.min(0, by.y), minZ + Math.min(0, by.z),
                maxX + Math.max(0, by.x), maxY + Math.max(0, by.y), maxZ + Math.max(0, by.z));
    }

    public AABB inflate(double amount) { return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount); }
    public boolean intersects(AABB other) { return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ; }
    public boolean contains(Vec3 at) { return at.x >= minX && at.x < maxX && at.y >= minY && at.y < maxY && at.z >= minZ && at.z < maxZ; }
}
