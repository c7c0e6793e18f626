// Stand-in for Minecraft's Gui: here only the screen shown over the game and the (never present) loading overlay.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() { return screen; }
    public Overlay overlay() { return null; }

    /** Minecraft.setScreenAndShow's part. */
    public void setScreen(Screen screen) { this.screen = screen; }
}
