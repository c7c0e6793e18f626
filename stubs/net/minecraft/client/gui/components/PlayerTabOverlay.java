// Stand-in for Minecraft's PlayerTabOverlay: the tab list's panels (header, rows, footer), drawn with fills.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class PlayerTabOverlay {
    private Minecraft minecraft = Minecraft.getInstance();
    private Component header, footer;

    protected List<PlayerInfo> getPlayerInfos() { return List.of(); }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, Scoreboard scoreboard, Objective objective) {
        int rows = getPlayerInfos().size(), top = 10;
        graphics.fill(screenWidth / 2 - 80, top - 1, screenWidth / 2 + 80, top + rows * 9, Integer.MIN_VALUE);
        for (int row = 0; row < rows; row++) graphics.fill(screenWidth / 2 - 79, top + row * 9, screenWidth / 2 + 79, top + row * 9 + 8, 0x20FFFFFF);
    }
}
