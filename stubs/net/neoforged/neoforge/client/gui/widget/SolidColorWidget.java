// Stand-in for NeoForge's SolidColorWidget (only its width is set).
package net.neoforged.neoforge.client.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class SolidColorWidget extends AbstractWidget {
    public SolidColorWidget(int x, int y, int width, int height) { super(x, y, width, height, Component.empty()); }

    /**
     * Draws nothing; NeoForge's widget fills its box with colour.
     */
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}
}
