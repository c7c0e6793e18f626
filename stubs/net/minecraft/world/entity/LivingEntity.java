// Stand-in for Minecraft's LivingEntity: health, damage and death.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.component.SwingAnimation;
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
    @Override public boolean isPickable() { return !isRemoved(); }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void die(DamageSource source) {}

    /** Arm swings are not shown here. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {}
}
