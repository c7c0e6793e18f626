// Stand-in for Minecraft's LootTable: only named by key here.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class LootTable {
    public static final ResourceKey<Registry<LootTable>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table"));
}
