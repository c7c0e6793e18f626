package com.raldelor.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The jungle look of the menus, from the textures under primalrealms_ui:textures/gui/. High contrast replaces the
 * pictures with plain black and gold edges.
 */
final class JungleTheme {
    private static final Identifier BACKGROUND = texture("background"), LANDSCAPE = texture("landscape"), LOGO = texture("logo");
    private static final int GOLD = 0xFFFFD565;

    private JungleTheme() {}

    private static Identifier texture(String name) { return Identifier.fromNamespaceAndPath("primalrealms_ui", "textures/gui/" + name + ".png"); }

    /** Fills the screen with the 256 by 256 leaf pattern, stretched. */
    static void background(GuiGraphicsExtractor graphics, int width, int height, boolean highContrast) {
        if (highContrast) graphics.fill(0, 0, width, height, 0xFF000000);
        else graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, 0, 0, width, height, 256, 256, 256, 256);
    }

    /** The backdrop of the mod's own screens: the background under a dark panel 6 pixels in, gold-edged in high contrast. */
    static void screen(GuiGraphicsExtractor graphics, int width, int height, boolean highContrast) {
        background(graphics, width, height, highContrast);
        graphics.fill(6, 6, width - 6, height - 6, highContrast ? 0xFF000000 : 0xB0101A12);
        if (highContrast) edge(graphics, 6, 6, width - 6, height - 6);
    }

    /** The 1671 by 941 logo scaled to maxWidth, centred, its top at y. */
    static void logo(GuiGraphicsExtractor graphics, int screenWidth, int y, int maxWidth) {
        int width = Math.max(0, maxWidth);
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, (screenWidth - width) / 2, y, 0, 0, width, width * 941 / 1671, 1671, 941, 1671, 941);
    }

    /** The title screen's 480 by 270 jungle landscape, stretched over the screen. */
    static void landscape(GuiGraphicsExtractor graphics, int width, int height) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, LANDSCAPE, 0, 0, 0, 0, width, height, 480, 270, 480, 270);
    }

    /** The title screen's panel behind its buttons and preview. */
    static void footer(GuiGraphicsExtractor graphics, ExpeditionLayout layout) {
        ExpeditionLayout.Rect footer = layout.footer();
        graphics.fill(footer.x(), footer.y(), footer.right(), footer.bottom(), 0xA0142430);
        edge(graphics, footer.x(), footer.y(), footer.right(), footer.bottom());
    }

    private static void edge(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        graphics.fill(x1, y1, x2, y1 + 1, GOLD);
        graphics.fill(x1, y2 - 1, x2, y2, GOLD);
        graphics.fill(x1, y1, x1 + 1, y2, GOLD);
        graphics.fill(x2 - 1, y1, x2, y2, GOLD);
    }
}
