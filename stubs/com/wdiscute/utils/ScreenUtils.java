// Stand-in for Starcatcher's ScreenUtils: an image's size and text drawing.
package com.wdiscute.utils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ScreenUtils {
    public record Image(int textureWidth, int textureHeight) {}

    public static void text(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        graphics.text(font, text, x, y, color, shadow);
    }
}
