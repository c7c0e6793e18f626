/*
 * Shrinks and shifts the tab player list so it stays clear of space reserved at the bottom. It
 * also sends every panel fill through a shared colouring helper. A HEAD hook asks TabBossClearance
 * how much space is reserved, counts the wrapped header and footer lines, gets a scale and
 * vertical offset, and pushes a transformed pose. A RETURN hook pops that pose. The flag field
 * links the two hooks so a pop happens only after a push.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.HudPanelColors;
import com.raldelor.ui.TabBossClearance;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerTabOverlay.class)
abstract class PlayerListPanelsMixin {
    @Shadow private Minecraft minecraft;
    @Shadow private Component header, footer;

    @Shadow
    protected abstract List<PlayerInfo> getPlayerInfos();

    /**
     * True only between a push in reserveBossSpace and the matching pop in restoreBossSpace; it is
     * cleared at the start of each render as well.
     */
    @Unique
    private boolean primalRealms$tabTransformed;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void reserveBossSpace(GuiGraphicsExtractor graphics, int screenWidth, Scoreboard scoreboard, Objective objective, CallbackInfo callback) {
        this.primalRealms$tabTransformed = false;
        int reservedBottom = TabBossClearance.bottom(graphics);
        // With no reserved space, no pose is pushed and the list draws at its normal size and
        // position.
        if (reservedBottom <= 0) return;
        // The 50-pixel margin and the floor of 1 keep the wrap width positive, so a 40-pixel
        // screen still wraps to width 1 and split never gets zero or a negative value.
        int contentWidth = Math.max(1, screenWidth - 50);
        int headerLines = this.header == null ? 0 : this.minecraft.font.split(this.header, contentWidth).size();
        int footerLines = this.footer == null ? 0 : this.minecraft.font.split(this.footer, contentWidth).size();
        // Player count and wrapped line counts let the helper judge the list's full height. The
        // two booleans tell it whether header and footer blocks exist at all, even if they wrap to
        // zero lines.
        TabBossClearance.Fit fit = TabBossClearance.fit(reservedBottom, graphics.guiHeight(), this.getPlayerInfos().size(), headerLines, footerLines, this.header != null, this.footer != null);
        graphics.pose().pushMatrix();
        // The x shift centres the scaled list: with a width of 400 and a scale of 0.8, content 320
        // wide is moved 40 right, leaving 40 on each side. It is applied before scale so the
        // offset stays in screen pixels.
        graphics.pose().translate(screenWidth * (1.0F - fit.scale()) / 2.0F, fit.translateY());
        graphics.pose().scale(fit.scale(), fit.scale());
        this.primalRealms$tabTransformed = true;
    }

    /**
     * Pops only when reserveBossSpace pushed, keeping the pose stack balanced whether or not the
     * list was transformed.
     */
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void restoreBossSpace(GuiGraphicsExtractor graphics, int screenWidth, Scoreboard scoreboard, Objective objective, CallbackInfo callback) {
        if (this.primalRealms$tabTransformed) {
            graphics.pose().popMatrix();
            this.primalRealms$tabTransformed = false;
        }
    }

    /**
     * Every fill call inside extractRenderState is redirected, so all its background and row
     * panels are drawn by HudPanelColors with the original bounds and colour.
     */
    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"))
    private void junglePanel(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int color) {
        HudPanelColors.draw(graphics, x1, y1, x2, y2, color);
    }
}
