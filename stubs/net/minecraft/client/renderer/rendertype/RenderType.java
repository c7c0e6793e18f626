// Stand-in for Minecraft's RenderType: a named pipeline with its setup (entity types: their name with the texture),
// for the record of what is drawn.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    protected RenderType(String name) { this(name, null); }

    public static RenderType create(String name, RenderSetup setup) { return new RenderType(name, setup); }

    public RenderPipeline pipeline() { return setup.pipeline; }

    @Override public String toString() { return name; }
}
