// Stand-in for Iris's IrisRenderingPipeline (only its type is used).
package net.irisshaders.iris.pipeline;

public class IrisRenderingPipeline {}
