// Stand-in for Minecraft's Gui: the screen shown over the game, the (never present) loading overlay and the HUD (never
// hidden): the boss bars, the installed mods' layers (Starcatcher's tournament), then the tab list while the player-list
// key is down.
package net.minecraft.client.gui;

import com.wdiscute.starcatcher.tournament.TournamentLayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

public class Gui {
    private final Minecraft minecraft;
    private final BossHealthOverlay bossOverlay;
    private final PlayerTabOverlay tabList;
    private final TournamentLayer tournament = ModList.get().isLoaded("starcatcher") ? new TournamentLayer() : null;
    private Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        bossOverlay = new BossHealthOverlay(minecraft);
        tabList = new PlayerTabOverlay(minecraft);
    }

    public Screen screen() { return screen; }
    public Overlay overlay() { return null; }
    public BossHealthOverlay getBossOverlay() { return bossOverlay; }

    /** Minecraft.setScreenAndShow's part. */
    public void setScreen(Screen screen) { this.screen = screen; }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        bossOverlay.extractRenderState(graphics);
        if (tournament != null) tournament.render(graphics, null);
        if (minecraft.options.keyPlayerList.isDown()) tabList.extractRenderState(graphics, graphics.guiWidth(), null, null);
    }

    public static class Hud {
        public boolean isHidden() { return false; }
    }
}
