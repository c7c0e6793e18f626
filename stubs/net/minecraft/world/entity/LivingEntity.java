// Stand-in for Minecraft's LivingEntity: health from its type's attributes, and the items in its hands.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private AttributeSupplier attributes;
    private float health = getMaxHealth();
    private ItemStack mainHand = ItemStack.EMPTY, offhand = ItemStack.EMPTY;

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
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offhand; }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offhand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offhand = stack;
    }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
}
