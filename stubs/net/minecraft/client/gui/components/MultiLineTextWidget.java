// Stand-in for Minecraft's MultiLineTextWidget: text wrapped at a maximum width.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class MultiLineTextWidget extends AbstractWidget {
    protected final Font font;

    public MultiLineTextWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
        this.font = font;
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        width = Math.min(font.width(getMessage()), maxWidth);
        return this;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int y = getY();
        for (var line : font.split(getMessage(), width)) graphics.text(font, line, getX(), (y += font.lineHeight) - font.lineHeight, 0xFFFFFFFF);
    }
}
