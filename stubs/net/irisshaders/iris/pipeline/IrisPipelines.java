// Stand-in for Iris's IrisPipelines: the shader a pack's pipeline draws each of the game's pipelines with, in the main and
// the shadow pass, in two maps its static initialiser fills (the grayscale text pipeline, not its polygon-offset variant,
// which IrisGrayscalePolygonOffsetMixin completes). First used when a loaded pack's shaders are asked for (the iris verb).
package net.irisshaders.iris.pipeline;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import it.unimi.dsi.fastutil.Function;
import java.util.HashMap;
import java.util.Map;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.minecraft.client.renderer.RenderPipelines;

public final class IrisPipelines {
    private static final Map<RenderPipeline, Function<IrisRenderingPipeline, ShaderKey>> coreShaderMap = new HashMap<>();
    private static final Map<RenderPipeline, Function<IrisRenderingPipeline, ShaderKey>> coreShaderMapShadow = new HashMap<>();

    static {
        coreShaderMap.put(RenderPipelines.GUI_TEXTURED, pipeline -> ShaderKey.TEXTURED);
        coreShaderMap.put(RenderPipelines.TEXT_GRAYSCALE, pipeline -> ShaderKey.TEXT_INTENSITY);
        coreShaderMapShadow.put(RenderPipelines.TEXT_GRAYSCALE, pipeline -> ShaderKey.SHADOW_TEXT_INTENSITY);
    }

    private IrisPipelines() {}

    /** The shader the pack's pipeline draws a game pipeline with in that pass, or null: the game's own. */
    public static ShaderKey getShader(IrisRenderingPipeline pipeline, RenderPipeline vanilla, boolean shadow) {
        Function<IrisRenderingPipeline, ShaderKey> shader = (shadow ? coreShaderMapShadow : coreShaderMap).get(vanilla);
        return shader == null ? null : shader.apply(pipeline);
    }
}
