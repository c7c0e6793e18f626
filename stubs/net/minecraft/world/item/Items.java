// Stand-in for Minecraft's Items: the vanilla items this project names and the armour and elytra players wear here
// (registered before mod loading).
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public final class Items {
    public static final Item POTION = register("potion");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item SWEET_BERRIES = register("sweet_berries");
    public static final Item MELON_SLICE = register("melon_slice");
    /**
     * The armour here carries only its equippable component, with none of the durability or armour
     * attribute modifiers that Minecraft gives it.
     */
    public static final Item IRON_HELMET = worn("iron_helmet", EquipmentSlot.HEAD, EquipmentAssets.IRON);
    public static final Item IRON_CHESTPLATE = worn("iron_chestplate", EquipmentSlot.CHEST, EquipmentAssets.IRON);
    public static final Item IRON_LEGGINGS = worn("iron_leggings", EquipmentSlot.LEGS, EquipmentAssets.IRON);
    public static final Item IRON_BOOTS = worn("iron_boots", EquipmentSlot.FEET, EquipmentAssets.IRON);
    public static final Item ELYTRA = worn("elytra", EquipmentSlot.CHEST, EquipmentAssets.ELYTRA);

    private static Item register(String name) { return register(name, new Item()); }
    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item); }

    /** Worn in a slot, drawn as the equipment asset. */
    private static Item worn(String name, EquipmentSlot slot, ResourceKey<EquipmentAsset> asset) {
        return register(name, new Item(Map.of(DataComponents.EQUIPPABLE, new Equippable(slot, Optional.of(asset)))));
    }

    private Items() {}
}
