/*
 * Gives a setter for FocusableTextWidget's final maxWidth field; @Mutable drops the final flag so
 * the Mods panel can change it.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.components.FocusableTextWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FocusableTextWidget.class)
public interface ModsFocusableWidthAccess {
    @Accessor("maxWidth") @Mutable
    void primalrealms$maxWidth(int width);
}
