// Stand-in for Minecraft's TextureAtlasSprite: a texture's sprite on an atlas; its pixels are its texture's, read from the
// resources when first asked (none: 0).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlas;
    private final SpriteContents contents;
    private BufferedImage pixels;

    public TextureAtlasSprite(Identifier atlas, SpriteContents contents) {
        this.atlas = atlas;
        this.contents = contents;
    }

    public Identifier atlasLocation() { return atlas; }
    public SpriteContents contents() { return contents; }

    public synchronized int getPixelARGB(int frame, int x, int y) {
        if (pixels == null) {
            Identifier file = TextureAtlas.file(atlas, contents.name());
            try (InputStream in = TextureAtlasSprite.class.getClassLoader().getResourceAsStream("assets/" + file.getNamespace() + "/" + file.getPath())) {
                pixels = in == null ? new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB) : ImageIO.read(in);
            } catch (IOException unreadable) {
                pixels = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            }
        }
        return pixels.getRGB(x, y);
    }

    /** The older game's accessor, which other mods' builds still call; this game has none, so a call fails as a missing method does. */
    public int getPixelRGBA(int frame, int x, int y) { throw new NoSuchMethodError("TextureAtlasSprite.getPixelRGBA(III)I"); }
}
