// Stand-in for Minecraft's Items: the vanilla items this project names (registered before mod loading).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item POTION = register("potion");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item SWEET_BERRIES = register("sweet_berries");
    public static final Item MELON_SLICE = register("melon_slice");

    private static Item register(String name) { return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item()); }

    private Items() {}
}
