// Stand-in for Minecraft's TextureAtlasSprite: a texture's sprite (the stand-in draws nothing: its pixels are 0).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public int getPixelARGB(int frame, int x, int y) { return 0; }
}
