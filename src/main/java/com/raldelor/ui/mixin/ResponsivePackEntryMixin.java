/*
 * Caps the text width a resource pack entry uses so text stays inside its list. Both uses of 157
 * in extractContent are replaced with a value based on the parent list's current width.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "net.minecraft.client.gui.screens.packs.TransferableSelectionList$PackEntry")
abstract class ResponsivePackEntryMixin {
    @Shadow @Final private TransferableSelectionList parent;

    // Keeps pack text within the list when the list is narrower than usual.
    @ModifyConstant(
            method = "extractContent(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIZF)V",
            constant = @Constant(intValue = 157), require = 2, allow = 2)
    private int primalrealms$packTextWidth(int originalWidth) {
        // The result is never wider than 157 and never below 1: a list 150 wide gives 107, and a
        // list 250 wide keeps 157. require and allow of 2 mean exactly two constants must match.
        return Math.max(1, Math.min(originalWidth, this.parent.getWidth() - 43));
    }
}
