// Stand-in for Minecraft's LootTable: named by key here; the stand-in has only the empty table.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final ResourceKey<Registry<LootTable>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table"));
    public static final LootTable EMPTY = new LootTable();

    public List<ItemStack> getRandomItems(LootParams params) { return List.of(); }
}
