// Stand-in for Minecraft's MultiLineTextWidget: text wrapped at a maximum width, as wide as its widest line.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class MultiLineTextWidget extends AbstractWidget {
    protected final Font font;
    private int maxWidth = Integer.MAX_VALUE;

    public MultiLineTextWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
        this.font = font;
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        setMessage(getMessage());
        return this;
    }

    @Override public void setMessage(Component message) {
        super.setMessage(message);
        width = Math.min(font.width(message), maxWidth);
        height = font.split(message, width).size() * font.lineHeight;
    }

    /**
     * Lines are always left-aligned, with no centring or row limit such as Minecraft's offers.
     */
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int y = getY();
        for (var line : font.split(getMessage(), width)) graphics.text(font, line, getX(), (y += font.lineHeight) - font.lineHeight, 0xFFFFFFFF);
    }
}
