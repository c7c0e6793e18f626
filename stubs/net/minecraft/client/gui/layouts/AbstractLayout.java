// Stand-in for Minecraft's AbstractLayout: a layout with a stored position and size and its children.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractLayout implements Layout {
    /**
     * Position stays 0,0: nothing moves it or the children, unlike Minecraft's layouts.
     */
    private int x, y;
    protected int width, height;
    protected final List<LayoutElement> children = new ArrayList<>();

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override public void visitChildren(Consumer<LayoutElement> visitor) { children.forEach(visitor); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
