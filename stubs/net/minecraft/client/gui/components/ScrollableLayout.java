// Stand-in for Minecraft's ScrollableLayout: scrolls one content layout.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LayoutElement;

public class ScrollableLayout implements Layout {
    private final Layout content;

    /**
     * Nothing scrolls: position and size are the content's own, with no height limit.
     */
    public ScrollableLayout(Layout content) { this.content = content; }

    @Override public void visitChildren(Consumer<LayoutElement> visitor) { visitor.accept(content); }
    @Override public int getX() { return content.getX(); }
    @Override public int getY() { return content.getY(); }
    @Override public int getWidth() { return content.getWidth(); }
    @Override public int getHeight() { return content.getHeight(); }
}
