// Stand-in for Minecraft's EditBox: a text field that takes typed characters (and Backspace) while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public void setMaxLength(int length) { maxLength = length; setValue(value); }

    /**
     * The character goes at the end with no filter, whereas Minecraft inserts at the cursor and
     * drops characters it does not allow.
     */
    @Override public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused() || value.length() >= maxLength) return false;
        value += Character.toString(event.codepoint());
        return true;
    }

    /**
     * Only Backspace at the end works; there are no cursor moves, Delete or selection.
     */
    @Override public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused() || event.key() != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        graphics.text(Minecraft.getInstance().font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }
}
