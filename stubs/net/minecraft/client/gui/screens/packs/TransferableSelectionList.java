// Stand-in for Minecraft's TransferableSelectionList: a titled list of packs, a 36-pixel row each; each entry's name and
// description are cut at 157 pixels.
package net.minecraft.client.gui.screens.packs;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class TransferableSelectionList extends AbstractWidget {
    private final List<PackEntry> entries = new ArrayList<>();

    public TransferableSelectionList(int width, int height, Component title) { super(0, 0, width, height, title); }

    public void addEntry(String name, String description) { entries.add(new PackEntry(this, name, description, entries.size())); }

    public void updateSizeAndPosition(int width, int height, int x, int y) {
        setWidth(width);
        this.height = height;
        setX(x);
        setY(y);
    }

    /**
     * Only the title and the entries' text are drawn, without scrolling, whereas Minecraft's list
     * also draws each pack's icon in the 32 pixels left of the text.
     */
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() - 10, 0xFFFFFFFF);
        // The hovered argument is always false here, so no entry shows the move arrows that
        // Minecraft draws over a hovered pack.
        for (PackEntry entry : entries) entry.extractContent(graphics, mouseX, mouseY, false, partialTick);
    }

    public static class PackEntry {
        private final TransferableSelectionList parent;
        private final String name, description;
        private final int row;

        PackEntry(TransferableSelectionList parent, String name, String description, int row) {
            this.parent = parent;
            this.name = name;
            this.description = description;
            this.row = row;
        }

        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.getInstance().font;
            int top = parent.getY() + 2 + row * 36;
            graphics.text(font, font.plainSubstrByWidth(name, 157), parent.getX() + 32, top + 1, 0xFFFFFFFF);
            graphics.text(font, font.plainSubstrByWidth(description, 157), parent.getX() + 32, top + 12, 0xFF808080);
        }
    }
}
