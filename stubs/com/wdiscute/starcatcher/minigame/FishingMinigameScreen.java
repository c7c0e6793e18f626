// Stand-in for Starcatcher's fishing minigame screen: its images and the background's translate, translate, scale, which
// StarcatcherMinigameFitMixin fits; nothing opens the screen here.
package com.wdiscute.starcatcher.minigame;

import com.wdiscute.utils.ScreenUtils;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FishingMinigameScreen extends Screen {
    public static ScreenUtils.Image GOLD_OUTLINE = new ScreenUtils.Image(64, 64);
    public ScreenUtils.Image handle = new ScreenUtils.Image(32, 96), tank = new ScreenUtils.Image(48, 128);

    public FishingMinigameScreen() { super(Component.literal("Fishing")); }

    @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.pose().translate(0, 0);
        graphics.pose().translate(width / 2f, height / 2f);
        graphics.pose().scale(1, 1);
    }
}
