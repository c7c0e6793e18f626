// Stand-in for Minecraft's Font: every glyph is 6 pixels wide (5 and a gap) and a line 9 high; lines wrap at spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, Math.clamp(maxWidth / 6, 0, text.length())); }

    /**
     * A word wider than maxWidth stays whole on its own line here, unlike Minecraft, which breaks
     * it mid-word.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                String done = line;
                lines.add(() -> done);
                line = word;
            } else line = line.isEmpty() ? word : line + " " + word;
        }
        String last = line;
        lines.add(() -> last);
        return lines;
    }
}
