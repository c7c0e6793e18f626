// Stand-in for Starcatcher's tournament HUD layer, which the stand-in's Gui draws after the boss bars when Starcatcher is
// installed: its state (the launcher's tournament verb starts one) and a render with one translate, one scale, a panel
// and four texts (the fourth the title), which TournamentClearanceMixin fits.
package com.wdiscute.starcatcher.tournament;

import com.wdiscute.starcatcher.SCConfig;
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
        if (tournament == null || expandedType == ExpandedType.HIDDEN) return;
        var font = Minecraft.getInstance().font;
        boolean compact = expandedType == ExpandedType.SMALL;
        float scale = (float) SCConfig.TOURNAMENT_SCALE.getAsDouble();
        graphics.pose().pushMatrix();
        graphics.pose().translate((float) SCConfig.TOURNAMENT_X_OFFSET.getAsDouble(), (float) SCConfig.TOURNAMENT_Y_OFFSET.getAsDouble());
        graphics.pose().scale(scale, scale);
        graphics.fill(0, compact ? 28 : 1, 181, compact ? 89 : 153, 0x80000000);
        ScreenUtils.text(graphics, font, tournament.name, 58, 4, -1, true);
        ScreenUtils.text(graphics, font, getDisplayTimeLeft(), compact ? 21 : 12, 16, -1, true);
        ScreenUtils.text(graphics, font, playerScore == null ? "" : FORMAT.format(playerScore.score), 160, 28, -1, true);
        ScreenUtils.text(graphics, font, "TOURNAMENT", 90, 40, 0x00FFAA00, true);
        graphics.pose().popMatrix();
    }
}
