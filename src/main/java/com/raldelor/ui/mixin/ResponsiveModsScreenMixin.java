/*
 * Links the mod list screen to its info panel so the panel can follow window resizes. The panel
 * registers itself through the Host method while it is built. On each repositionElements the
 * stored panel is resized to the screen's current width before the screen's own layout runs.
 */
package com.raldelor.ui.mixin;

import com.raldelor.ui.compat.ModsLayoutBridge;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModListScreen.class, remap = false)
abstract class ResponsiveModsScreenMixin implements ModsLayoutBridge.Host {
    /**
     * Null until the panel's constructor hook registers it, and any resize before that is skipped.
     */
    @Unique private ModsLayoutBridge.Panel primalrealms$panel;
    @Override public void primalrealms$panel(ModsLayoutBridge.Panel panel) { this.primalrealms$panel = panel; }
    /**
     * At HEAD the panel already has its new width when the screen re-lays out its elements.
     */
    @Inject(method = "repositionElements()V", at = @At("HEAD"), require = 1)
    private void primalrealms$reflow(CallbackInfo callback) {
        if (this.primalrealms$panel != null) this.primalrealms$panel.primalrealms$resize(((Screen) (Object) this).width);
    }
}
