// Stand-in for Minecraft's MobEffectInstance: an effect on a mob and the ticks it has left (no amplifier here).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }

    /** One tick of the effect: false once it has worn off. */
    public boolean tick() { return --duration > 0; }

    @Override public String toString() { return effect.unwrapKey().map(key -> key.identifier().toString()).orElse("?") + " " + duration + " ticks"; }
}
