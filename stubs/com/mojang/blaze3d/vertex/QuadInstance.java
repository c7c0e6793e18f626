// Stand-in for Minecraft's QuadInstance: per-vertex colour and light of a quad being drawn (no overlay is drawn here).
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private final int[] colors = {-1, -1, -1, -1};
    private final int[] lights = new int[4];

    public int getColor(int vertex) { return colors[vertex]; }
    public void setColor(int vertex, int color) { colors[vertex] = color; }
    public int getLightCoords(int vertex) { return lights[vertex]; }
    public void setLightCoords(int vertex, int light) { lights[vertex] = light; }
    public void setOverlayCoords(int overlay) {}
}
