// Stand-in for Minecraft's PotionContents: a potion base plus custom colour and effects.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Potion base plus colour and effects; toString prints only the base id, unlike the game's record
 * default.
 */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public PotionContents(Holder<Potion> potion) { this(Optional.of(potion), Optional.empty(), List.of()); }

    @Override public String toString() { return "potion " + potion.flatMap(Holder::unwrapKey).map(key -> key.identifier().toString()).orElse("none"); }
}
