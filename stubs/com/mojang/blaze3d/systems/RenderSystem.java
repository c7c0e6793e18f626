// Stand-in for Minecraft's RenderSystem: which thread renders and which pipelines the (absent) GPU has compiled.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;

public final class RenderSystem {
    private static final Set<RenderPipeline> COMPILED = ConcurrentHashMap.newKeySet();

    private RenderSystem() {}

    public static boolean isOnRenderThread() { return Minecraft.getInstance() != null && Minecraft.getInstance().isSameThread(); }

    public static RenderPipeline getCompiledPipelineNullable(RenderPipeline pipeline) { return COMPILED.contains(pipeline) ? pipeline : null; }

    public static SamplerCache getSamplerCache() { return new SamplerCache(); }

    /** Launcher only: the device compiles a pipeline (at pipeline registration). */
    public static void compile(RenderPipeline pipeline) { COMPILED.add(pipeline); }

    public static final class SamplerCache {
        /**
         * Builds a new Sampler on every call, and getSamplerCache builds a new cache each time,
         * whereas Minecraft's sampler cache hands back samplers it already holds.
         */
        public Sampler getSampler(AddressMode u, AddressMode v, FilterMode minify, FilterMode magnify, boolean mipmaps) { return new Sampler(u, v, minify, magnify, mipmaps); }
    }

    public record Sampler(AddressMode u, AddressMode v, FilterMode minify, FilterMode magnify, boolean mipmaps) {}
}
