// Stand-in for Iris's IrisRenderingPipeline: a loaded shader pack's pipeline, made when the pack loads (nothing is drawn).
package net.irisshaders.iris.pipeline;

public class IrisRenderingPipeline {}
