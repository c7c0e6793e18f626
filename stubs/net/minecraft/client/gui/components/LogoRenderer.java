// Stand-in for Minecraft's LogoRenderer: the title screen's logo.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class LogoRenderer {
    public LogoRenderer(boolean keepLogoThroughFade) {}

    /**
     * Alpha is ignored, unlike Minecraft, which fades the logo with it.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, float alpha) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace("textures/gui/title/minecraft.png"), screenWidth / 2 - 128, 30, 0, 0, 256, 44, 256, 64);
    }
}
