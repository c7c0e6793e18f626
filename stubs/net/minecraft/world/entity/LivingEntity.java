// Stand-in for Minecraft's LivingEntity: health (from its type's attributes, saved), damage and death, the items in hand, effects.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private AttributeSupplier attributes;
    private float health = getMaxHealth();
    private final java.util.Map<Holder<MobEffect>, MobEffectInstance> effects = new java.util.LinkedHashMap<>();

    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return (attributes == null ? DefaultAttributes.getSupplier(null) : attributes).getValue(attribute);
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
    /**
     * Both hands are always empty in this stub; the game returns the item the entity holds.
     */
    public ItemStack getMainHandItem() { return ItemStack.EMPTY; }
    public ItemStack getOffhandItem() { return ItemStack.EMPTY; }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Health", health); }
    @Override protected void readAdditionalSaveData(ValueInput input) { setHealth(input.getFloatOr("Health", health)); }
    public boolean isSleeping() { return false; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    @Override public boolean isPickable() { return !isRemoved(); }

    public java.util.Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** As the game's, a weaker effect (here: a shorter one) leaves the one in place and answers false. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance active = effects.get(effect.getEffect());
        if (active != null && active.getDuration() >= effect.getDuration()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /** Launcher only: the effects wear off by a tick (the game does this in the entity's own tick). */
    public void tickEffects() { effects.values().removeIf(effect -> !effect.tick()); }

    /** LivingIncomingDamageEvent first; cancelled, no damage is taken. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage is taken in full here, with no armour, resistance or invulnerability ticks as in
        // the game.
        if (isInvulnerableTo(level, source) || isDeadOrDying()
                || NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source)).isCanceled()) return false;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Nothing happens on death here; the game posts NeoForge's LivingDeathEvent and drops loot.
     */
    protected void die(DamageSource source) {}

    /** Arm swings are not shown here. */
    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {}
}
