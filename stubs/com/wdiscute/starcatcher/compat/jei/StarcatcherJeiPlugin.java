// Stand-in for Starcatcher's JEI plugin: item info in four addItemStackInfo calls, the last for the mod's own items (none
// are registered here, so its list is empty), which StarcatcherJeiInfoListMixin leaves out.
package com.wdiscute.starcatcher.compat.jei;

import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@JeiPlugin
public class StarcatcherJeiPlugin implements IModPlugin {
    @Override public Identifier getPluginUid() { return Identifier.fromNamespaceAndPath("starcatcher", "jei_plugin"); }

    @Override public void registerRecipes(IRecipeRegistration registration) {
        registration.addItemStackInfo(List.of(new ItemStack(Items.SWEET_BERRIES)), Component.literal("Bait: fish bite sooner."));
        registration.addItemStackInfo(List.of(new ItemStack(Items.MELON_SLICE)), Component.literal("Bait for river fish."));
        registration.addItemStackInfo(List.of(new ItemStack(Items.GLASS_BOTTLE)), Component.literal("Fished up with a message inside."));
        registration.addItemStackInfo(BuiltInRegistries.ITEM.stream().filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("starcatcher"))
                .map(ItemStack::new).toList(), Component.literal("A fish caught with Starcatcher."));
    }
}
