/*
 * Gives a setter for AbstractLayout's width field so the Mods panel can narrow its action row.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.layouts.AbstractLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractLayout.class)
public interface ModsLayoutWidthAccess { @Accessor("width") void primalrealms$width(int width); }
