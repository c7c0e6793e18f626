// Stand-in for Minecraft's RenderTypes: the vanilla render types the code copies, names or the stand-in submits with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType SOLID_MOVING_BLOCK = of("solid_moving_block", true);
    private static final RenderType CUTOUT_MOVING_BLOCK = of("cutout_moving_block", true);
    private static final RenderType TRANSLUCENT_PARTICLE = of("translucent_particle", false);

    private RenderTypes() {}

    private static RenderType of(String name, boolean writeDepth) {
        RenderPipeline pipeline = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/" + name), new DepthStencilState("LESS_EQUAL", writeDepth, 0, 0, false));
        return RenderType.create(name, RenderSetup.builder(pipeline).createRenderSetup());
    }

    public static RenderType solidMovingBlock() { return SOLID_MOVING_BLOCK; }
    public static RenderType cutoutMovingBlock() { return CUTOUT_MOVING_BLOCK; }
    public static RenderType translucentParticle() { return TRANSLUCENT_PARTICLE; }
    /**
     * These types have no setup, so calling pipeline() on one throws a NullPointerException.
     * Minecraft's carry a pipeline and are cached per texture.
     */
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout " + texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent " + texture); }
    public static RenderType armorCutoutNoCull(Identifier texture) { return new RenderType("armor_cutout_no_cull " + texture); }
    public static RenderType outline(Identifier texture) { return new RenderType("outline " + texture); }
}
