// Stand-in for Minecraft's FocusableTextWidget: wrapped text with a fixed maximum width.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class FocusableTextWidget extends MultiLineTextWidget {
    private final int maxWidth;

    public FocusableTextWidget(int maxWidth, Component message, Font font) {
        super(message, font);
        this.maxWidth = maxWidth;
        updateWidth();
    }

    public void updateWidth() { setMaxWidth(maxWidth); }
}
