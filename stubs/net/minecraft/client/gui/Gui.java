// Stand-in for Minecraft's Gui: here only the screen shown over the game, the (never present) loading overlay and the HUD (never hidden).
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;
    public final Hud hud = new Hud();

    public Screen screen() { return screen; }
    public Overlay overlay() { return null; }

    /** Minecraft.setScreenAndShow's part. */
    public void setScreen(Screen screen) { this.screen = screen; }

    public static class Hud {
        public boolean isHidden() { return false; }
    }
}
