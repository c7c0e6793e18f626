/*
 * Keeps a handle to the options screen's title widget and resizes it on request. During init the
 * redirect builds the StringWidget itself and stores it. Later, refreshOptionsTitle measures the
 * title text again and, only if that width differs, resizes the widget and re-lays out the screen.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.OptionsTitleRefresh;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(OptionsScreen.class)
abstract class OptionsTitleMetricsMixin extends Screen implements OptionsTitleRefresh {
    @Unique private StringWidget primalrealms$optionsTitle;

    protected OptionsTitleMetricsMixin(Component title) { super(title); }

    /**
     * require and allow of 1 mean init must contain exactly one StringWidget construction, so the
     * stored widget is always the one init built and no other widget is captured.
     */
    @Redirect(
            method = "init()V",
            at = @At(
                    value = "NEW",
                    target = "net/minecraft/client/gui/components/StringWidget"),
            require = 1,
            allow = 1)
    private StringWidget primalrealms$captureTitle(Component message, Font font) {
        StringWidget widget = new StringWidget(message, font);
        primalrealms$optionsTitle = widget;
        return widget;
    }

    @Override
    public void primalrealms$refreshOptionsTitle() {
        StringWidget widget = primalrealms$optionsTitle;
        // The field stays null until init has run, so a refresh before then does nothing.
        if (widget == null) return;
        // Width is measured from the visual-order text with the screen's current font, so it
        // tracks any change in font metrics since init.
        int requestedWidth = font.width(widget.getMessage().getVisualOrderText());
        // Returning early when the width is unchanged skips a full repositionElements pass.
        if (requestedWidth == widget.getWidth()) return;
        widget.setWidth(requestedWidth);
        repositionElements();
    }
}
