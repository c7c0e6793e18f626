// Stand-in for Minecraft's TextureAtlasSprite: a texture's sprite on an atlas (the stand-in draws nothing: its pixels are 0).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlas;
    private final SpriteContents contents;

    public TextureAtlasSprite(Identifier atlas, SpriteContents contents) {
        this.atlas = atlas;
        this.contents = contents;
    }

    public Identifier atlasLocation() { return atlas; }
    public SpriteContents contents() { return contents; }
    public int getPixelARGB(int frame, int x, int y) { return 0; }
}
