// Stand-in for the renderer's RenderPipeline: a named pipeline (nothing is rasterised here).
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) { this.location = location; }

    public Identifier getLocation() { return location; }
}
