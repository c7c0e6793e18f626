// Stand-in for Minecraft's Inventory: 36 slots (the first selected as the main hand) and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Into the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public ItemStack getSelectedItem() { return items[selected]; }
    public void setSelectedItem(ItemStack stack) { items[selected] = stack; }
    public List<ItemStack> getNonEquipmentItems() { return List.of(items); }
}
