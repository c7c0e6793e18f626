// Stand-in for Minecraft's OptionsScreen: its title (the one StringWidget it makes), Resource Packs... and Done.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
    }

    /**
     * Only Resource Packs... and Done are added, and the options argument goes unused, whereas
     * Minecraft's screen also has controls such as Video Settings and the FOV slider.
     */
    @Override protected void init() {
        StringWidget heading = addRenderableWidget(new StringWidget(title, font));
        heading.setX((width - heading.getWidth()) / 2);
        heading.setY(15);
        addRenderableWidget(Button.builder(Component.literal("Resource Packs..."), button -> minecraft.setScreenAndShow(new PackSelectionScreen(
                minecraft.getResourcePackRepository(), packs -> minecraft.setScreenAndShow(this), Component.literal("Select Resource Packs"))))
                .bounds(width / 2 - 155, height / 6 + 72, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override public void onClose() { minecraft.setScreenAndShow(lastScreen); }
}
