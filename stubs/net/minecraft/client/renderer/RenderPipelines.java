// Stand-in for Minecraft's RenderPipelines: the GUI and text pipelines the code names.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

/**
 * Only three pipelines exist here, each holding just its identifier.
 */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = of("pipeline/gui_textured");
    public static final RenderPipeline TEXT_GRAYSCALE = of("pipeline/text_grayscale");
    public static final RenderPipeline TEXT_GRAYSCALE_POLYGON_OFFSET = of("pipeline/text_grayscale_polygon_offset");

    private RenderPipelines() {}

    private static RenderPipeline of(String path) { return new RenderPipeline(Identifier.withDefaultNamespace(path)); }
}
