// Stand-in for NeoForge's ScreenEvent: a screen about to open, built, or having its background drawn (game bus, client).
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    /** Before a screen opens: a listener may show another instead, or cancel. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private Screen newScreen;

        public Opening(Screen screen) {
            super(screen);
            this.newScreen = screen;
        }

        public Screen getNewScreen() { return newScreen; }
        public void setNewScreen(Screen value) { newScreen = value; }
    }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        /** After the screen's init added its widgets. */
        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) { super(screen, add); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor graphics;

        protected Render(Screen screen, GuiGraphicsExtractor graphics) {
            super(screen);
            this.graphics = graphics;
        }

        public GuiGraphicsExtractor getGuiGraphics() { return graphics; }

        /** After the game drew the screen's background, before the screen itself. */
        public static class Background extends Render {
            public Background(Screen screen, GuiGraphicsExtractor graphics) { super(screen, graphics); }
        }
    }
}
