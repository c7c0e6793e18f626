// Stand-in for Minecraft's TransferableSelectionList: a list of packs; each entry's text is cut at 157 pixels.
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class TransferableSelectionList extends AbstractWidget {
    public TransferableSelectionList(int width, int height, Component title) { super(0, 0, width, height, title); }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        setWidth(width);
        this.height = height;
        setX(x);
        setY(y);
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    public static class PackEntry {
        private final TransferableSelectionList parent;
        private final String name, description;

        public PackEntry(TransferableSelectionList parent, String name, String description) {
            this.parent = parent;
            this.name = name;
            this.description = description;
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.getInstance().font;
            graphics.text(font, font.plainSubstrByWidth(name, 157), parent.getX() + 32, parent.getY() + 1, 0xFFFFFFFF);
            graphics.text(font, font.plainSubstrByWidth(description, 157), parent.getX() + 32, parent.getY() + 12, 0xFF808080);
        }
    }
}
