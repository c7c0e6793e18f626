// Stand-in for Minecraft's TextureAtlas: the atlases by location. A sprite is on its atlas when the resources hold its
// texture (textures/<path>.png on the block atlas, textures/particle/<path>.png on the particle one); else it is missingno.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");
    /** Launcher only: the missing texture's sprite. */
    public static final TextureAtlasSprite MISSING = new TextureAtlasSprite(LOCATION_BLOCKS, new SpriteContents(Identifier.withDefaultNamespace("missingno")));

    /** Launcher only: the sprite of a texture on an atlas, as the atlas stitched it. */
    public static TextureAtlasSprite sprite(ResourceManager resources, Identifier atlas, Identifier name) {
        return resources.getResource(file(atlas, name)).isPresent()
                ? new TextureAtlasSprite(atlas, new SpriteContents(name)) : new TextureAtlasSprite(atlas, MISSING.contents());
    }

    /** Launcher only: the texture file of a sprite on an atlas. */
    static Identifier file(Identifier atlas, Identifier name) {
        return name.withPath((atlas.equals(LOCATION_PARTICLES) ? "textures/particle/" : "textures/") + name.getPath() + ".png");
    }
}
