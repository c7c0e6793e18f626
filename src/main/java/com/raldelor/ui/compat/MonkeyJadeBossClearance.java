/*
 * Registers a Jade client plugin whose before-render callback moves the tooltip's current and
 * expected rectangles below the boss-bar area when they come within a scaled margin of it. The
 * callback returns false on every path and only edits those rectangles in place, using clear and
 * finite for the geometry checks.
 */
package com.raldelor.ui.compat;

import com.mojang.logging.LogUtils;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IWailaConfig;
import snownee.jade.api.ui.JadeUI;
import snownee.jade.api.ui.Rect2f;
import snownee.jade.gui.PreviewOptionsScreen;
import snownee.jade.util.ClientProxy;

/**
 * Mirrors Jade's boss-bar preference using its current runtime reservation rectangle.
 */
@WailaPlugin
public final class MonkeyJadeBossClearance implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registry) {
        registry.addBeforeRenderCallback((tooltip, animation, graphics, accessor) -> {
            // Acts only in push-down mode, for tooltip styles, while the position is not being
            // adjusted in the preview screen and the tooltip is not pinned.
            if (IWailaConfig.get().general().getBossBarOverlapMode() != IWailaConfig.BossBarOverlapMode.PUSH_DOWN
                    || !tooltip.getStyle().tooltip || PreviewOptionsScreen.isAdjustingPosition()
                    || JadeUI.isPinned()) return false;
            Rect2f avoidance = ClientProxy.getBossBarRect();
            if (avoidance == null || !Float.isFinite(animation.scale) || animation.scale <= 0) return false;
            // The margin is 9 scaled by the animation, so a scale of 1.5 gives 13.5; a non-finite
            // or non-positive scale is skipped above.
            float margin = animation.scale * 9;
            clear(animation.rect, avoidance, margin);
            clear(animation.expectedRect, avoidance, margin);
            return false;
        });
        LogUtils.getLogger().info("Primal Realms: Jade boss-bar frame clearance active");
    }

    static void clear(Rect2f rectangle, Rect2f avoidance, float margin) {
        if (rectangle == null || !Float.isFinite(margin) || margin < 0 || !finite(rectangle) || !finite(avoidance)) return;
        Rect2f guarded = new Rect2f(rectangle.getX() - margin, rectangle.getY() - margin,
                rectangle.getWidth() + 2 * margin, rectangle.getHeight() + 2 * margin);
        if (guarded.intersects(avoidance)) {
            // This only ever moves the rectangle down and leaves x and size unchanged. For
            // example, y 5 and height 30 against a bar bottom of 20 with margin 9 overlaps, so the
            // new y is max(5, 30) = 30.
            rectangle.setY(Math.max(rectangle.getY(), avoidance.getBottom() + margin + 1));
        }
    }

    /**
     * A zero or negative width or height counts as unusable, so such rectangles are never moved.
     */
    private static boolean finite(Rect2f r) {
        return Float.isFinite(r.getX()) && Float.isFinite(r.getY()) && Float.isFinite(r.getWidth())
                && Float.isFinite(r.getHeight()) && r.getWidth() > 0 && r.getHeight() > 0;
    }
}
