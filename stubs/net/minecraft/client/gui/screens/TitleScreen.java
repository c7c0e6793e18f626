// Stand-in for Minecraft's TitleScreen (with NeoForge's Mods button): the vanilla menu buttons and the logo.
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.RealmsMainScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;

public class TitleScreen extends Screen {
    private final LogoRenderer logoRenderer;

    public TitleScreen() { this(false, null); }

    /**
     * The fading flag is ignored here, whereas Minecraft's title screen fades its logo and widgets
     * in when it is true.
     */
    public TitleScreen(boolean fading, LogoRenderer logoRenderer) {
        super(Component.literal("Title Screen"));
        this.logoRenderer = logoRenderer != null ? logoRenderer : new LogoRenderer(false);
    }

    /**
     * Only the six text buttons are added, whereas Minecraft's title screen also has language and
     * accessibility icon buttons.
     */
    @Override protected void init() {
        int y = height / 4 + 48;
        button("Singleplayer", width / 2 - 100, y, 200, () -> minecraft.setScreenAndShow(new SelectWorldScreen(this)));
        button("Multiplayer", width / 2 - 100, y + 24, 200, () -> minecraft.setScreenAndShow(new JoinMultiplayerScreen(this)));
        button("Minecraft Realms", width / 2 - 100, y + 48, 98, () -> minecraft.setScreenAndShow(new RealmsMainScreen(this)));
        button("Mods", width / 2 + 2, y + 48, 98, () -> minecraft.setScreenAndShow(ModListScreen.create(this)));
        button("Options...", width / 2 - 100, y + 84, 98, () -> minecraft.setScreenAndShow(new OptionsScreen(this, minecraft.options)));
        button("Quit Game", width / 2 + 2, y + 84, 98, minecraft::stop);
    }

    private void button(String label, int x, int y, int width, Runnable action) {
        addRenderableWidget(Button.builder(Component.literal(label), button -> action.run()).bounds(x, y, width, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        logoRenderer.extractRenderState(graphics, width, 1);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
}
