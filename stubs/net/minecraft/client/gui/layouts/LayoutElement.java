// Stand-in for Minecraft's LayoutElement: something a layout places.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    int getX();
    int getY();
    int getWidth();
    int getHeight();
}
