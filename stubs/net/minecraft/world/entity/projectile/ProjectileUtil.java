// Stand-in for Minecraft's ProjectileUtil: the nearest entity whose box a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        // Only players are tested here, at 65 sampled points along the segment, whereas Minecraft
        // checks every entity in the box with an exact ray test.
        List<? extends Entity> entities = shooter.level() instanceof ServerLevel level ? level.players() : List.of();
        EntityHitResult nearest = null;
        for (Entity entity : entities) {
            if (entity == shooter || !filter.test(entity) || !box.intersects(entity.getBoundingBox())) continue;
            for (int step = 0; step <= 64; step++) {
                Vec3 at = from.add(to.subtract(from).scale(step / 64.0));
                if (entity.getBoundingBox().contains(at) && from.distanceToSqr(at) <= maxDistanceSqr) {
                    if (nearest == null || from.distanceToSqr(at) < from.distanceToSqr(nearest.getLocation())) nearest = new EntityHitResult(entity, at);
                    break;
                }
            }
        }
        return nearest;
    }
}
