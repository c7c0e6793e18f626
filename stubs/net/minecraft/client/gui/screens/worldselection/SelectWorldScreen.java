// Stand-in for Minecraft's SelectWorldScreen: a plain screen; Escape goes back to the screen it was opened from.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
