// Stand-in for Minecraft's GuiGraphicsExtractor: records what a frame draws (text, fills, textures by id); nothing is rasterised.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Launcher only: what was drawn, in order ("text …", "fill …", "texture …"). */
    public List<String> drawn() { return drawn; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    /** Like the game, nothing is drawn in a colour whose alpha is 0. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 != 0) drawn.add(String.format("fill %d,%d %d,%d %08X", x1, y1, x2, y2, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 != 0 && !text.isEmpty()) drawn.add("text " + text);
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color, true); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text.text(), x, y, color, true); }
    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture);
    }
}
