// Stand-in for Minecraft's DataComponents: the item data kinds this project names.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>();
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>();

    private DataComponents() {}
}
