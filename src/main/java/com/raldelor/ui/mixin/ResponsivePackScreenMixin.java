/*
 * Re-lays out the pack selection screen when it is narrower than 430 pixels. After the normal
 * repositionElements, both pack lists are resized to equal widths with a 10-pixel gap and centred
 * under the header, and the search box is narrowed.
 */
package com.raldelor.ui.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackSelectionScreen.class)
abstract class ResponsivePackScreenMixin extends Screen {
    @Shadow @Final private HeaderAndFooterLayout layout;
    @Shadow private TransferableSelectionList availablePackList, selectedPackList;
    @Shadow private EditBox search;
    protected ResponsivePackScreenMixin(Component title) { super(title); }

    @Inject(method = "repositionElements()V", at = @At("TAIL"), require = 1)
    private void primalrealms$fitPackLists(CallbackInfo callback) {
        // At 430 pixels or wider the normal layout is kept. Null lists mean the screen has no
        // lists to place yet.
        if (this.width >= 430 || availablePackList == null || selectedPackList == null) return;

        // Each list takes half the space left after 16 pixels of margin and the gap, capped at
        // 200: at width 300 each list is (300 - 16 - 10) / 2 = 137.
        int gap = 10, listWidth = Math.max(1, Math.min(200, (this.width - 16 - gap) / 2));
        // The left edge centres both lists and the gap: (300 - 284) / 2 = 8, which puts the second
        // list at 8 + 137 + 10 = 155.
        int left = (this.width - (listWidth * 2 + gap)) / 2;
        this.availablePackList.updateSizeAndPosition(listWidth, this.layout.getContentHeight(), left, this.layout.getHeaderHeight());
        this.selectedPackList.updateSizeAndPosition(listWidth, this.layout.getContentHeight(), left + listWidth + gap, this.layout.getHeaderHeight());
        // The search box spans the width minus 16, at most 200 and at least 1.
        if (this.search != null) this.search.setWidth(Math.max(1, Math.min(200, this.width - 16)));
    }
}
