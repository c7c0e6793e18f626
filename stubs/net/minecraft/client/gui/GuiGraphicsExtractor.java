// Stand-in for Minecraft's GuiGraphicsExtractor: records what a frame draws (text, fills, textures by id); nothing is rasterised.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import java.util.Locale;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Launcher only: what was drawn, in order ("text …", "fill …", "texture …"; fills and textures with their corners). */
    public List<String> drawn() { return drawn; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    /** Like the game, nothing is drawn in a colour whose alpha is 0; the corners are recorded where the pose puts them. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (color >>> 24 != 0) drawn.add("fill " + at(x1, y1) + " " + at(x2, y2) + String.format(" %08X", color));
    }

    private String at(int x, int y) {
        Vector2f point = pose.transformPosition(x, y, new Vector2f());
        return number(point.x) + "," + number(point.y);
    }

    private static String number(float value) { return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value); }

    /**
     * Only the string is kept: position, font, colour and shadow are dropped, unlike Minecraft,
     * which draws the text there.
     */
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

    /**
     * Only the texture id and the corners through the pose are kept; the pipeline, UV and region
     * are ignored, so different parts of one texture record alike.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture + " " + at(x, y) + " " + at(x + width, y + height));
    }
}
