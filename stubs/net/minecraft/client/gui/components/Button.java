// Stand-in for Minecraft's Button and its builder: pressed by a left click or by Enter/Space while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void onPress() { onPress.onPress(this); }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @Override public boolean keyPressed(KeyEvent event) {
        // No press sound is played, unlike Minecraft.
        if (!isActive() || event.key() != 257 && event.key() != 32 && event.key() != 335) return false;
        onPress();
        return true;
    }

    /**
     * A flat grey fill stands for the button, where Minecraft blits the button sprites, so drawn()
     * lists a fill rather than a texture.
     */
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(active ? 0x6C6C6C : 0x2C2C2C));
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, withAlpha(active ? 0xFFFFFF : 0xA0A0A0));
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** The stand-in shows no tooltips and narrates nothing of its own: both are taken and dropped. */
        public Builder tooltip(Tooltip tooltip) { return this; }
        public Builder createNarration(CreateNarration narration) { return this; }

        public Button build() { return new Button(x, y, width, height, message, onPress); }
    }
}
