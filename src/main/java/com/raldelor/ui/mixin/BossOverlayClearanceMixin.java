package com.raldelor.ui.mixin;

import com.raldelor.ui.TabBossClearance;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.world.BossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports the boss bars of each frame to TabBossClearance, owned by the frame's graphics, so the tab list and the
 * tournament HUD drawn after them keep clear: the frame starts with none, then each bar drawn (5 pixels high) counts.
 */
@Mixin(BossHealthOverlay.class)
abstract class BossOverlayClearanceMixin {
    @Inject(method = "extractRenderState", at = @At("HEAD"), require = 1)
    private void primalrealms$beginFrame(GuiGraphicsExtractor graphics, CallbackInfo callback) { TabBossClearance.begin(graphics); }

    @Inject(method = "extractBar", at = @At("HEAD"), require = 1)
    private void primalrealms$bar(GuiGraphicsExtractor graphics, int x, int y, BossEvent event, CallbackInfo callback) { TabBossClearance.bar(graphics, y + 5); }
}
