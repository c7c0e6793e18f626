// Stand-in for Minecraft's LootContextParamSets: a piglin's barter and a mob's gift.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKeySet;

public class LootContextParamSets {
    public static final ContextKeySet PIGLIN_BARTER = new ContextKeySet();
    public static final ContextKeySet GIFT = new ContextKeySet();
}
