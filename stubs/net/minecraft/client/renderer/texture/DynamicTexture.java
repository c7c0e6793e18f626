// Stand-in for Minecraft's DynamicTexture: a texture drawn from an image the code fills (kept, never uploaded to a GPU).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(String label, int width, int height, boolean zero) { pixels = new NativeImage(width, height); }

    public NativeImage getPixels() { return pixels; }
    public void upload() {}
}
