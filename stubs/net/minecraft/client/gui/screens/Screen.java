// Stand-in for Minecraft's Screen: a menu with its widgets, built (ScreenEvent.Init around init), ticked, drawn and
// given input as the game does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements GuiEventListener, Renderable {
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    protected final Component title;
    public int width, height;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<? extends GuiEventListener> children() { return children; }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    /** The game's part when the screen is shown: sizes it and builds its widgets. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
        // Only ScreenEvent.Init.Post is posted here, whereas NeoForge's Screen also posts a
        // cancellable ScreenEvent.Init.Pre before init, and cancelling it skips init.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, widget -> {
            if (widget instanceof Renderable renderable) renderables.add(renderable);
            children.add(widget);
        }));
    }

    protected void repositionElements() { rebuildWidgets(); }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.setScreenAndShow(null); }
    public boolean shouldCloseOnEsc() { return true; }
    public boolean isPauseScreen() { return true; }
    public Component getNarrationMessage() { return title; }
    public void triggerImmediateNarration(boolean onlyChanged) {}
    public GuiEventListener getFocused() { return focused; }
    /** The stand-in's mouse sends no drags. */
    public void setDragging(boolean dragging) {}

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    /** Drawn before extractRenderState: the panorama without a world, then ScreenEvent.Render.Background. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) extractPanorama(graphics, partialTick);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Background(this, graphics));
    }

    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {}

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : renderables) renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256 /* Escape */ && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // Tab moves the focus to the next active widget.
        if (event.key() != 258) return false;
        // Modifiers are ignored, so Shift+Tab also moves the focus forward, unlike Minecraft,
        // where Shift+Tab moves it backward.
        for (int step = 1; step <= children.size(); step++) {
            GuiEventListener next = children.get((children.indexOf(focused) + step) % children.size());
            if (next instanceof AbstractWidget widget && widget.isActive()) {
                setFocused(next);
                return true;
            }
        }
        return false;
    }

    @Override public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }
}
