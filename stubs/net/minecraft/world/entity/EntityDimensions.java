// Stand-in for Minecraft's EntityDimensions: an entity's width, height and eye height in one pose.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The box of these dimensions standing at x, y, z (the middle of its bottom face). */
    public AABB makeBoundingBox(double x, double y, double z) {
        return new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
    }
}
