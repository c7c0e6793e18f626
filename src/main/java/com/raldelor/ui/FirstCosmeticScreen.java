/*
 * Welcome screen offering either the wardrobe page of the realm screen or the default cosmetic,
 * opened by ClientCosmetics.tick when a NEW status prompt is due.
 */
package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class FirstCosmeticScreen extends Screen {
    FirstCosmeticScreen() {
        super(Component.literal("Choose your BlockMonkey"));
    }

    @Override protected void init() {
        // Replaces this screen with the wardrobe page, passing null as the parent.
        addRenderableWidget(Button.builder(Component.literal("Choose a BlockMonkey"), button -> minecraft.setScreenAndShow(new RealmScreen(null, RealmScreen.Page.WARDROBE)))
                .bounds(width / 2 - 110, height / 2, 220, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Keep default Monkey"), button -> {
            // equip queues the default and sends it when the server supports selection; its false
            // result on servers without the Select channel is ignored and the screen closes
            // anyway.
            ClientCosmetics.equip(WardrobeSettings.DEFAULT);
            onClose();
        }).bounds(width / 2 - 60, height / 2 + 25, 120, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the themed background, honouring the high-contrast menu setting, before the text
        // and the buttons drawn by super.
        JungleTheme.screen(graphics, width, height, RealmScreen.menuSettings().highContrast());
        graphics.centeredText(font, "WELCOME TO PRIMAL REALMS", width / 2, height / 2 - 45, 0xFFFFD565);
        graphics.centeredText(font, "Pick a cosmetic. Your choice stays with this server.", width / 2, height / 2 - 25, 0xFFF5F0D9);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void onClose() {
        // Clears the screen entirely instead of returning to a previous one.
        minecraft.setScreenAndShow(null);
    }

    @Override public Component getNarrationMessage() {
        return Component.literal("Welcome to Primal Realms. Choose your BlockMonkey. Pick a cosmetic. Your choice stays with this server.");
    }
}
