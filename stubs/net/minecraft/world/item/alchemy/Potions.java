// Stand-in for Minecraft's Potions: the potion bases this project names (registered before mod loading).
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Potions {
    public static final Holder<Potion> WATER = BuiltInRegistries.POTION.register(Identifier.withDefaultNamespace("water"), new Potion("water"));

    private Potions() {}
}
