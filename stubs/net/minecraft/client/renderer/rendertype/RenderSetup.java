// Stand-in for Minecraft's RenderSetup: a render type's pipeline and (unused here) state.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    final RenderPipeline pipeline;

    private RenderSetup(RenderPipeline pipeline) { this.pipeline = pipeline; }

    public static Builder builder(RenderPipeline pipeline) { return new Builder(pipeline); }

    public enum OutlineProperty { AFFECTS_OUTLINE }

    public static final class Builder {
        private final RenderPipeline pipeline;

        private Builder(RenderPipeline pipeline) { this.pipeline = pipeline; }

        /**
         * These builder calls record nothing, unlike Minecraft's, so the built setup keeps only
         * the pipeline.
         */
        public Builder useLightmap() { return this; }
        public Builder withTexture(String sampler, Identifier texture, Supplier<?> samplerState) { return this; }
        public Builder affectsCrumbling() { return this; }
        public Builder setOutline(OutlineProperty outline) { return this; }
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline); }
    }
}
