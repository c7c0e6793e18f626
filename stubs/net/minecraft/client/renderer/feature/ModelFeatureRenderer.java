// Stand-in for Minecraft's ModelFeatureRenderer: here only its crumbling overlay (a block's break progress).
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress) {}
}
