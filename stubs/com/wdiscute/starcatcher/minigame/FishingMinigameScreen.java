// Stand-in for Starcatcher's fishing minigame screen, which the mod opens on a bite (the launcher's bite verb): its images,
// and a background that moves to the window's centre, then by the configured offset, scales, steps back one unit on odd
// sizes and draws the images around that origin (StarcatcherMinigameFitMixin fits the offset and scale to the window).
package com.wdiscute.starcatcher.minigame;

import com.wdiscute.starcatcher.SCConfig;
import com.wdiscute.starcatcher.registry.SCKeymappings;
import com.wdiscute.utils.ScreenUtils;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FishingMinigameScreen extends Screen {
    public static ScreenUtils.Image GOLD_OUTLINE = new ScreenUtils.Image(64, 64);
    public ScreenUtils.Image handle = new ScreenUtils.Image(32, 96), tank = new ScreenUtils.Image(48, 128);

    public FishingMinigameScreen() { super(Component.literal("Fishing")); }

    @Override public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        float scale = (float) SCConfig.MINIGAME_RENDER_SCALE.getAsDouble();
        graphics.pose().pushMatrix();
        graphics.pose().translate(width / 2, height / 2);
        graphics.pose().translate((float) SCConfig.MINIGAME_X_OFFSET.getAsDouble(), (float) SCConfig.MINIGAME_Y_OFFSET.getAsDouble());
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-(width & 1), -(height & 1));
        image(graphics, "background", -171, -116, new ScreenUtils.Image(251, 242));
        image(graphics, "tank", -150, -58, tank);
        image(graphics, "gold_outline", -150, -58, GOLD_OUTLINE);
        image(graphics, "handle", -16, -48, handle);
        graphics.centeredText(font, SCKeymappings.MINIGAME_HIT.getKey().getDisplayName(), 0, -4, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    private static void image(GuiGraphicsExtractor graphics, String name, int x, int y, ScreenUtils.Image image) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.fromNamespaceAndPath("starcatcher", "textures/gui/minigame/" + name + ".png"),
                x, y, 0, 0, image.textureWidth(), image.textureHeight(), image.textureWidth(), image.textureHeight());
    }
}
