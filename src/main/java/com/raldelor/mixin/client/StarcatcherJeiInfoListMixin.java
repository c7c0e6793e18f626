/*
 * Redirects the four addItemStackInfo calls in Starcatcher's JEI plugin registerRecipes. A call
 * with an empty item list is skipped, and every other call, including one with a null list, is
 * forwarded to the registration unchanged. The mixin fails to apply unless exactly four call sites
 * match.
 */
package com.raldelor.mixin.client;

import java.util.List;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Skips Starcatcher's JEI info registrations for empty item lists.
 */
@Pseudo
@Mixin(targets = "com.wdiscute.starcatcher.compat.jei.StarcatcherJeiPlugin", remap = false)
public abstract class StarcatcherJeiInfoListMixin {
    @Redirect(
        method = "registerRecipes(Lmezz/jei/api/registration/IRecipeRegistration;)V",
        at = @At(value = "INVOKE", target = "Lmezz/jei/api/registration/IRecipeRegistration;addItemStackInfo(Ljava/util/List;[Lnet/minecraft/network/chat/Component;)V", remap = false),
        require = 4,
        allow = 4,
        remap = false
    )
    private void primalrealms$registerNonEmptyInfo(
        IRecipeRegistration registration,
        List<ItemStack> stacks,
        Component[] text
    ) {
        // Only a non-null empty list is dropped. A null list still reaches addItemStackInfo, as
        // before.
        if (stacks != null && stacks.isEmpty()) return;
        registration.addItemStackInfo(stacks, text);
    }
}
