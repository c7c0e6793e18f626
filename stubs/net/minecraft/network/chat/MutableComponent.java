// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String contents) { this.contents = contents; }

    @Override public String contents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) { style = change.apply(style); return this; }

    /**
     * Gives plain text here, where the game's toString prints a debug form with siblings and
     * style.
     */
    @Override public String toString() { return getString(); }
}
