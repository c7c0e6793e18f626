// Stand-in for Minecraft's Inventory: 36 slots (the first selected as the main hand) and the off hand, saved with
// the player: each item's id, count and potion, by slot (the off hand 40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    ItemStack offhand = ItemStack.EMPTY;
    /**
     * This is never changed here, so the main hand is always slot 0, whereas Minecraft lets the
     * player pick a hotbar slot.
     */
    private int selected;

    Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    /** Into the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        // Unlike Minecraft, the stack is not merged into a matching stack before an empty slot is
        // used.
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

    void save(ValueOutput output) {
        for (int slot = 0; slot <= 40; slot++) {
            ItemStack stack = slot < items.length ? items[slot] : slot == 40 ? offhand : ItemStack.EMPTY;
            if (stack.isEmpty()) continue;
            // Only the id, count and potion are saved here, unlike Minecraft, which keeps the full
            // component data.
            ValueOutput saved = output.child(String.valueOf(slot));
            saved.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            saved.putInt("count", stack.getCount());
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            if (contents != null) contents.potion().flatMap(Holder::unwrapKey).ifPresent(potion -> saved.putString("potion", potion.identifier().toString()));
        }
    }

    void load(ValueInput input) {
        for (int slot = 0; slot <= 40; slot++) {
            ItemStack stack = input.child(String.valueOf(slot)).map(saved -> {
                ItemStack item = new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(saved.getString("id").orElseThrow())).orElseThrow(), saved.getIntOr("count", 1));
                saved.getString("potion").ifPresent(potion -> item.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.get(Identifier.parse(potion)).orElseThrow())));
                return item;
            }).orElse(ItemStack.EMPTY);
            if (slot < items.length) items[slot] = stack; else if (slot == 40) offhand = stack;
        }
    }
}
