// Stand-in for Minecraft's Layout: an element that holds and arranges others.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

public interface Layout extends LayoutElement {
    void visitChildren(Consumer<LayoutElement> visitor);

    default void arrangeElements() {}
}
