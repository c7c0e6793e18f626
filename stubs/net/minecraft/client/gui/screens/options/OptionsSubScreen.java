// Stand-in for Minecraft's OptionsSubScreen: an options page that goes back to its parent.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
