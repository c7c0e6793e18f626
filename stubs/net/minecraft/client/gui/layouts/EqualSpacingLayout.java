// Stand-in for Minecraft's EqualSpacingLayout: a row of a given size whose children share it.
package net.minecraft.client.gui.layouts;

public class EqualSpacingLayout extends AbstractLayout {
    public EqualSpacingLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
