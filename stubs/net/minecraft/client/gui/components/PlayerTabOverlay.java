// Stand-in for Minecraft's PlayerTabOverlay: the tab list: a panel with a row per listed player (by name), drawn with
// fills and text.
package net.minecraft.client.gui.components;

import java.util.Comparator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class PlayerTabOverlay {
    private Minecraft minecraft;
    private Component header, footer;

    public PlayerTabOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    protected List<PlayerInfo> getPlayerInfos() {
        return minecraft.player == null ? List.of() : minecraft.player.connection.getListedOnlinePlayers().stream()
                .sorted(Comparator.comparing(info -> info.getProfile().name())).limit(80).toList();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, Scoreboard scoreboard, Objective objective) {
        List<PlayerInfo> players = getPlayerInfos();
        int rows = players.size(), top = 10;
        // All rows go in one column without heads, ping or scores, and header and footer are never
        // drawn; Minecraft splits rows into columns.
        graphics.fill(screenWidth / 2 - 80, top - 1, screenWidth / 2 + 80, top + rows * 9, Integer.MIN_VALUE);
        for (int row = 0; row < rows; row++) {
            graphics.fill(screenWidth / 2 - 79, top + row * 9, screenWidth / 2 + 79, top + row * 9 + 8, 0x20FFFFFF);
            graphics.text(minecraft.font, players.get(row).getProfile().name(), screenWidth / 2 - 79, top + row * 9, 0xFFFFFFFF);
        }
    }
}
