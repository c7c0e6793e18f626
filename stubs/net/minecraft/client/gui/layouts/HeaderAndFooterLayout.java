// Stand-in for Minecraft's HeaderAndFooterLayout: a screen's header and footer (33 pixels each) and the content between.
package net.minecraft.client.gui.layouts;

import net.minecraft.client.gui.screens.Screen;

public class HeaderAndFooterLayout {
    private final Screen screen;

    public HeaderAndFooterLayout(Screen screen) { this.screen = screen; }

    public int getHeaderHeight() { return 33; }
    public int getContentHeight() { return screen.height - 66; }
}
