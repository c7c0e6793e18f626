// Stand-in for Iris's ShaderKey (only its type is used).
package net.irisshaders.iris.pipeline.programs;

public enum ShaderKey {}
