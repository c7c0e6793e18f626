// Stand-in for Minecraft's CreditsAndAttributionScreen: a plain screen; Escape goes back to the screen it was opened from.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreditsAndAttributionScreen extends Screen {
    private final Screen lastScreen;

    public CreditsAndAttributionScreen(Screen lastScreen) {
        super(Component.literal("Credits & Attribution"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
