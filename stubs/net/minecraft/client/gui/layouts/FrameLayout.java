// Stand-in for Minecraft's FrameLayout: a layout with a minimum width.
package net.minecraft.client.gui.layouts;

public class FrameLayout extends AbstractLayout {
    public FrameLayout setMinWidth(int minWidth) {
        width = minWidth;
        return this;
    }
}
