// Stand-in for Minecraft's Item: a registered item kind.
package net.minecraft.world.item;

public class Item {
    @Override public String toString() {
        var id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }
}
