// Stand-in for the renderer's DepthStencilState: a pipeline's depth test, depth write, depth bias and stencil.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(String depthTest, boolean writeDepth, float depthBiasScaleFactor, float depthBiasConstant, boolean stencilTest) {}
