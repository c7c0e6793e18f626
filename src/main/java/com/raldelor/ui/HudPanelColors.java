package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Draws the tab list's panels in the jungle colours: the vanilla backdrop and row tints are recoloured, other fills kept. */
public final class HudPanelColors {
    private HudPanelColors() {}

    public static void draw(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int argb) {
        graphics.fill(x1, y1, x2, y2, switch (argb) {
            // The vanilla panel backdrop (half-transparent black) becomes the dark canopy teal.
            case 0x80000000 -> 0xB0142430;
            // A player row's faint white tint becomes a faint gold.
            case 0x20FFFFFF -> 0x30FFD565;
            default -> argb;
        });
    }
}
