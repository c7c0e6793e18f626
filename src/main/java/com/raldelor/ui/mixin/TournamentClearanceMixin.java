/*
 * Fits the tournament overlay to the screen. At the head of each render pass it estimates the
 * overlay's bounding box from the text it will draw. It passes that box, the bottom from
 * TabBossClearance, the screen size and the configured offsets and scale to TournamentClearance,
 * and stores the fit. The first translate and first scale calls in render then take the stored
 * fit's values, and one title text call gets an opaque colour.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.TabBossClearance;
import com.raldelor.ui.TournamentClearance;
import com.wdiscute.starcatcher.SCConfig;
import com.wdiscute.starcatcher.tournament.Tournament;
import com.wdiscute.starcatcher.tournament.TournamentLayer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Pseudo
@Mixin(targets = "com.wdiscute.starcatcher.tournament.TournamentLayer", remap = false)
abstract class TournamentClearanceMixin {
    /**
     * Shadowed statics hold the target's shared overlay state; this mixin only reads them.
     */
    @Shadow
    public static Tournament tournament;

    @Shadow
    public static TournamentLayer.ExpandedType expandedType;

    @Shadow
    public static Tournament.PlayerScore firstPlace;

    @Shadow
    public static Tournament.PlayerScore secondPlace;

    @Shadow
    public static Tournament.PlayerScore thirdPlace;

    @Shadow
    public static Tournament.PlayerScore playerScore;

    @Unique
    private TournamentClearance.Fit primalrealms$tournamentFit;

    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private void fitTournament(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Cleared first so that when the overlay is skipped below, the rewrites see null and keep
        // render's own position and scale instead of a previous frame's fit.
        primalrealms$tournamentFit = null;
        Minecraft minecraft = Minecraft.getInstance();
        if (tournament == null || minecraft.level == null || minecraft.player == null
                || expandedType == null || expandedType == TournamentLayer.ExpandedType.HIDDEN) {
            return;
        }

        // SMALL is the compact layout, which skips the top-three rows and uses a shorter vertical
        // span.
        boolean compact = expandedType == TournamentLayer.ExpandedType.SMALL;
        float left = 0f;
        // Right edge is at least 181 and grows with the title at 58 plus its width. It also grows
        // with the time-left text, inset 21 when compact and 12 otherwise.
        float right = Math.max(181, 58 + minecraft.font.width(tournament.name));
        right = Math.max(right, (compact ? 21 : 12) + minecraft.font.width(TournamentLayer.getDisplayTimeLeft()));
        if (playerScore != null) {
            // The score is centred on x 160, so a 30-wide number spans 145 to 175, while a
            // 400-wide one pushes left to -40.
            float textHalf = minecraft.font.width(TournamentLayer.FORMAT.format(playerScore.score)) / 2f;
            left = Math.min(left, 160f - textHalf);
            right = Math.max(right, 160f + textHalf);
        }
        if (!compact) {
            // Top-three scores are centred on 165; missing places are skipped.
            for (Tournament.PlayerScore score : new Tournament.PlayerScore[]{firstPlace, secondPlace, thirdPlace}) {
                if (score == null) {
                    continue;
                }
                float textHalf = minecraft.font.width(TournamentLayer.FORMAT.format(score.score)) / 2f;
                left = Math.min(left, 165f - textHalf);
                right = Math.max(right, 165f + textHalf);
            }
        }

        // Vertical bounds are 28 to 89 compact or 1 to 153 expanded. The flag is true only for a
        // GUI at least 244 by 120.
        primalrealms$tournamentFit = TournamentClearance.fit(graphics.guiWidth(), graphics.guiHeight(),
                TabBossClearance.bottom(graphics), graphics.guiWidth() >= 244 && graphics.guiHeight() >= 120,
                (float) SCConfig.TOURNAMENT_X_OFFSET.getAsDouble(), (float) SCConfig.TOURNAMENT_Y_OFFSET.getAsDouble(),
                (float) SCConfig.TOURNAMENT_SCALE.getAsDouble(), left, compact ? 28 : 1, right, compact ? 89 : 153);
    }

    /**
     * With no fit, the first translate keeps its own arguments.
     */
    @ModifyArgs(method = "render", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;translate(FF)Lorg/joml/Matrix3x2f;", ordinal = 0), remap = false)
    private void placeTournament(Args args) {
        TournamentClearance.Fit fit = primalrealms$tournamentFit;
        if (fit != null) {
            args.set(0, fit.x());
            args.set(1, fit.y());
        }
    }

    /**
     * One fitted scale on both axes keeps the proportions.
     */
    @ModifyArgs(method = "render", at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;scale(FF)Lorg/joml/Matrix3x2f;", ordinal = 0), remap = false)
    private void scaleTournament(Args args) {
        TournamentClearance.Fit fit = primalrealms$tournamentFit;
        if (fit != null) {
            args.set(0, fit.scale());
            args.set(1, fit.scale());
        }
    }

    /**
     * Targets the colour argument of render's fourth text call.
     */
    @ModifyArg(method = "render", at = @At(value = "INVOKE", target = "Lcom/wdiscute/utils/ScreenUtils;text(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V", ordinal = 3), index = 5, remap = false)
    private int opaqueBigTitle(int color) {
        // Setting the top byte makes the ARGB colour fully opaque: 0x00ffffff becomes 0xffffffff,
        // and opaque colours are unchanged.
        return color | 0xff000000;
    }
}
