// Stand-in for Starcatcher's tournament HUD layer: its state and a render with one translate, one scale and four texts
// (the fourth the title), which TournamentClearanceMixin fits; nothing draws the layer here.
package com.wdiscute.starcatcher.tournament;

import com.wdiscute.utils.ScreenUtils;
import java.text.DecimalFormat;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class TournamentLayer {
    public static final DecimalFormat FORMAT = new DecimalFormat("0.#");
    public static Tournament tournament;
    public static ExpandedType expandedType = ExpandedType.HIDDEN;
    public static Tournament.PlayerScore firstPlace, secondPlace, thirdPlace, playerScore;

    public enum ExpandedType { HIDDEN, SMALL, BIG }

    public static String getDisplayTimeLeft() { return ""; }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        var font = Minecraft.getInstance().font;
        graphics.pose().translate(0, 0);
        graphics.pose().scale(1, 1);
        ScreenUtils.text(graphics, font, tournament.name, 58, 4, -1, true);
        ScreenUtils.text(graphics, font, getDisplayTimeLeft(), 12, 16, -1, true);
        ScreenUtils.text(graphics, font, FORMAT.format(playerScore.score), 160, 28, -1, true);
        ScreenUtils.text(graphics, font, "TOURNAMENT", 90, 40, 0x00FFAA00, true);
    }
}
