// Stand-in for Minecraft's SpacerElement: empty space of a fixed size.
package net.minecraft.client.gui.layouts;

public class SpacerElement implements LayoutElement {
    private final int width, height;

    public SpacerElement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public int getX() { return 0; }
    @Override public int getY() { return 0; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
