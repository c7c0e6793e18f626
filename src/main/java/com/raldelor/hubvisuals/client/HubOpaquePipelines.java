/*
 * Builds render types that draw solid and cutout geometry with the moving-block pipelines plus a
 * constant depth bias. It also registers those pipelines as optional and lets callers check that
 * they are ready before drawing. Static fields initialise top to bottom: the pipelines are derived
 * from the moving-block render types first, then wrapped in render types that bind the block atlas
 * and the lightmap.
 */
package com.raldelor.hubvisuals.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.Collection;
import java.util.Objects;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Copies of the moving-block solid and cutout pipelines with a constant depth bias.
 */
public final class HubOpaquePipelines {
    /**
     * A slope factor of 0 and a constant of 1 shift depth by a fixed amount whatever the face
     * angle; depth test, depth write and stencil are copied from the source unchanged.
     */
    private static final float DEPTH_SLOPE_BIAS = 0f;
    private static final float DEPTH_CONSTANT_BIAS = 1f;

    /**
     * These must be declared before SOLID and CUTOUT, because type() reads the already built
     * pipeline during static initialisation.
     */
    private static final RenderPipeline SOLID_PIPELINE = copy(RenderTypes.solidMovingBlock().pipeline(), "solid");
    private static final RenderPipeline CUTOUT_PIPELINE = copy(RenderTypes.cutoutMovingBlock().pipeline(), "cutout");
    private static final RenderType SOLID = type(SOLID_PIPELINE, "solid");
    private static final RenderType CUTOUT = type(CUTOUT_PIPELINE, "cutout");

    private HubOpaquePipelines() {
    }

    private static RenderPipeline copy(final RenderPipeline source, final String diagnosticName) {
        // A source without depth-stencil state throws here, which fails initialisation of the
        // class.
        final var depth = Objects.requireNonNull(source.getDepthStencilState());
        return source.toBuilder()
            .withLocation(Identifier.fromNamespaceAndPath("primalrealms_hub", "pipeline/frame_" + diagnosticName))
            .withDepthStencilState(new DepthStencilState(
                depth.depthTest(), depth.writeDepth(), DEPTH_SLOPE_BIAS, DEPTH_CONSTANT_BIAS, depth.stencilTest()))
            .build();
    }

    private static RenderType type(final RenderPipeline pipeline, final String diagnosticName) {
        return RenderType.create(
            "primalrealms_hub_frame_" + diagnosticName,
            RenderSetup.builder(pipeline)
                .useLightmap()
                .withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS,
                    () -> RenderSystem.getSamplerCache().getSampler(
                        AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE,
                        FilterMode.LINEAR, FilterMode.NEAREST, true))
                .affectsCrumbling()
                .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE)
                .createRenderSetup()
        );
    }

    public static void register(final RegisterRenderPipelinesEvent event) {
        // Drawing code does not rely on registration alone: available() checks compilation before
        // each submit.
        event.registerOptionalPipeline(SOLID_PIPELINE);
        event.registerOptionalPipeline(CUTOUT_PIPELINE);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    /** True on the render thread when every type is one of these and its pipeline is compiled. */
    public static boolean available(final Collection<RenderType> expectedTypes) {
        // Off the render thread the answer is false without touching RenderSystem.
        if (!RenderSystem.isOnRenderThread()) {
            return false;
        }
        try {
            for (final var type : expectedTypes) {
                // && binds tighter than ||, so this fails when the type is neither SOLID nor
                // CUTOUT, or when its compiled pipeline is null; an empty collection passes and
                // returns true.
                if (type != SOLID && type != CUTOUT || RenderSystem.getCompiledPipelineNullable(type.pipeline()) == null) {
                    return false;
                }
            }
        } catch (final IllegalStateException unavailable) {
            return false;
        }
        return true;
    }
}
