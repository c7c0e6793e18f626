// Stand-in for Minecraft's Item: a registered item kind, with the data components its stacks start with.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.component.DataComponentType;

public class Item {
    private final Map<DataComponentType<?>, Object> components;

    public Item() { this(Map.of()); }

    public Item(Map<DataComponentType<?>, Object> components) { this.components = Map.copyOf(components); }

    public Map<DataComponentType<?>, Object> components() { return components; }

    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
