// Stand-in for Blaze3D's NativeImage: an ARGB image in memory.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return pixels.length / width; }
    /**
     * Unchecked, unlike NativeImage, which throws outside its bounds.
     */
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int argb) { pixels[y * width + x] = argb; }
}
