// Stand-in for Minecraft's GuiEventListener: what takes mouse, key and character input.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
    default boolean mouseReleased(MouseButtonEvent event) { return false; }
    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }
    default boolean keyPressed(KeyEvent event) { return false; }
    default boolean charTyped(CharacterEvent event) { return false; }
    /**
     * A no-op default here; Minecraft's interface leaves setFocused and isFocused abstract.
     */
    default void setFocused(boolean focused) {}
    default boolean isFocused() { return false; }
}
