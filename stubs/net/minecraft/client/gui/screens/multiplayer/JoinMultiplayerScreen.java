// Stand-in for Minecraft's JoinMultiplayerScreen: a plain screen; Escape goes back to the screen it was opened from.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.literal("Play Multiplayer"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
