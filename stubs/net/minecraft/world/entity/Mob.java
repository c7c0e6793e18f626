// Stand-in for Minecraft's Mob: a living entity of a registered type (the vanilla subclasses are left out).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final EntityType<?> type;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(level, UUID.randomUUID());
        this.type = type;
    }

    public EntityType<?> getType() { return type; }
    /** One plain size for every stand-in mob. */
    @Override public EntityDimensions getDimensions(Pose pose) { return new EntityDimensions(0.9F, 1.8F, 1.6F); }
}
