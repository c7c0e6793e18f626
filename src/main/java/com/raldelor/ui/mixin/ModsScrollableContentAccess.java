/*
 * Gives a getter for the Layout held inside a ScrollableLayout, so callers can visit and
 * re-arrange its children.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.components.ScrollableLayout;
import net.minecraft.client.gui.layouts.Layout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ScrollableLayout.class)
public interface ModsScrollableContentAccess { @Accessor("content") Layout primalrealms$content(); }
