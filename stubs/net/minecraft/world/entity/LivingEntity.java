// Stand-in for Minecraft's LivingEntity: health.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();

    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }

    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean isSleeping() { return false; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
}
