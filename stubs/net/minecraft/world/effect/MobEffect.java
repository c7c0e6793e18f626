// Stand-in for Minecraft's MobEffect: a kind of effect and its category.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category) { this.category = category; }

    public MobEffectCategory getCategory() { return category; }
}
