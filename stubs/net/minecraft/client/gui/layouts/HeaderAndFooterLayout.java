// Stand-in for Minecraft's HeaderAndFooterLayout: only the header and content heights are read.
package net.minecraft.client.gui.layouts;

public class HeaderAndFooterLayout {
    public int getHeaderHeight() { return 33; }
    public int getContentHeight() { return 200; }
}
