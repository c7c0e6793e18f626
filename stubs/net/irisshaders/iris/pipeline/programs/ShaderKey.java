// Stand-in for Iris's ShaderKey: the shaders IrisPipelines maps the game's pipelines to.
package net.irisshaders.iris.pipeline.programs;

public enum ShaderKey { TEXTURED, TEXT_INTENSITY, SHADOW_TEXT_INTENSITY }
