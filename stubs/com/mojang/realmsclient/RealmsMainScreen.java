// Stand-in for Minecraft's RealmsMainScreen: a plain screen; Escape goes back to the screen it was opened from.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    private final Screen lastScreen;

    public RealmsMainScreen(Screen lastScreen) {
        super(Component.literal("Minecraft Realms"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
