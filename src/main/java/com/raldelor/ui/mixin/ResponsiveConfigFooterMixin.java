/*
 * Narrows the footer buttons of a NeoForge configuration section screen so they fit narrow
 * windows. The sizing runs at the start of addFooter and again on each repositionElements, before
 * the superclass lays out. Done always counts, and undo and reset count when present. Each button
 * gets an equal width from the space left after margins and gaps, capped at 120.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.neoforged.neoforge.client.gui.ConfigurationScreen$ConfigurationSectionScreen", remap = false)
abstract class ResponsiveConfigFooterMixin extends OptionsSubScreen {
    @Shadow protected Button undoButton, resetButton;
    @Shadow @Final protected Button doneButton;

    protected ResponsiveConfigFooterMixin(Screen parent, Options options, Component title) {
        super(parent, options, title);
    }

    /**
     * Running at HEAD means the buttons that already exist are sized before addFooter places them.
     */
    @Inject(method = "addFooter()V", at = @At("HEAD"), require = 1)
    private void primalrealms$footer(CallbackInfo callback) { primalrealms$fitFooter(); }

    /**
     * Sizing before super.repositionElements makes the layout pass use the new widths after a
     * window resize.
     */
    @Override
    protected void repositionElements() {
        primalrealms$fitFooter();
        super.repositionElements();
    }

    @Unique
    private void primalrealms$fitFooter() {
        // With neither optional button present the done button keeps its own width.
        if (this.undoButton == null && this.resetButton == null) return;
        // For example, with all three buttons on a 300-wide screen: count is 3, and (300 - 16 - 8
        // × 2) / 3 = 89, so each button is 89 wide. At 500 wide the result would be 156, capped to
        // 120.
        int count = 1 + (this.undoButton == null ? 0 : 1) + (this.resetButton == null ? 0 : 1);
        int width = Math.max(1, Math.min(
                120, (this.width - 16 - 8 * (count - 1)) / count));
        if (this.undoButton != null) this.undoButton.setWidth(width);
        if (this.resetButton != null) this.resetButton.setWidth(width);
        this.doneButton.setWidth(width);
    }
}
