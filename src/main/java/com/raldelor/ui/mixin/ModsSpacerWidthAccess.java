/*
 * Gives a setter for SpacerElement's final width field; @Mutable drops the final flag so the
 * spacer can be resized.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.layouts.SpacerElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpacerElement.class)
public interface ModsSpacerWidthAccess { @Accessor("width") @Mutable void primalrealms$width(int width); }
