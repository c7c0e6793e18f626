// Stand-in for Minecraft's HumanoidArmorLayer: here only whether an item is drawn as armour in a slot.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public final class HumanoidArmorLayer {
    private HumanoidArmorLayer() {}

    public static boolean shouldRender(ItemStack stack, EquipmentSlot slot) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == slot && equippable.assetId().isPresent();
    }
}
