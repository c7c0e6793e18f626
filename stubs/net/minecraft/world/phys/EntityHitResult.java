// Stand-in for Minecraft's EntityHitResult.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * The entity is dropped here, unlike Minecraft, which keeps it.
 */
public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
    }

    @Override public Type getType() { return Type.ENTITY; }
}
