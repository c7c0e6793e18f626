// Stand-in for the renderer's RenderPipeline: a named pipeline and its depth state (nothing is rasterised here).
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final DepthStencilState depthStencilState;

    public RenderPipeline(Identifier location) { this(location, null); }

    public RenderPipeline(Identifier location, DepthStencilState depthStencilState) {
        this.location = location;
        this.depthStencilState = depthStencilState;
    }

    public DepthStencilState getDepthStencilState() { return depthStencilState; }
    @Override public String toString() { return location.toString(); }
    public Builder toBuilder() { return new Builder(location, depthStencilState); }

    public static final class Builder {
        private Identifier location;
        private DepthStencilState depth;

        private Builder(Identifier location, DepthStencilState depth) { this.location = location; this.depth = depth; }

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withDepthStencilState(DepthStencilState depth) { this.depth = depth; return this; }
        public RenderPipeline build() { return new RenderPipeline(location, depth); }
    }
}
