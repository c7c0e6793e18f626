// Stand-in for NeoForge's RenderGuiEvent: the in-game GUI (HUD) of a frame; Post comes after the HUD is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    private final GuiGraphicsExtractor graphics;

    protected RenderGuiEvent(GuiGraphicsExtractor graphics) { this.graphics = graphics; }

    public GuiGraphicsExtractor getGuiGraphics() { return graphics; }

    public static class Post extends RenderGuiEvent {
        public Post(GuiGraphicsExtractor graphics) { super(graphics); }
    }
}
