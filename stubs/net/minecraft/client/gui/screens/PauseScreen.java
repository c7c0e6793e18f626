// Stand-in for Minecraft's PauseScreen: Back to Game and Options.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    /**
     * Only two buttons, where Minecraft's menu also offers advancements, statistics and leaving
     * the world.
     */
    @Override protected void init() {
        if (!showPauseMenu) return;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> onClose()).bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), button -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 102, height / 4 + 80, 204, 20).build());
    }
}
