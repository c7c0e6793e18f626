// Stand-in for Minecraft's chat Component: plain text with appended siblings.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String contents();

    List<Component> getSiblings();

    Style getStyle();

    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    default FormattedCharSequence getVisualOrderText() { return this::getString; }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** No language files are loaded here, so the key and its arguments stand as the text. */
    static MutableComponent translatable(String key, Object... args) {
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) text.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        return new MutableComponent(text.toString());
    }
}
