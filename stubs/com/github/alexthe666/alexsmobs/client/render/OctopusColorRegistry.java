// Stand-in for Alex's Mobs' OctopusColorRegistry: the octopus takes on a block's colour from its sprite's pixels, read
// through the older game's getPixelRGBA, as the mod's build calls it (OctopusPixelFormatClientMixin redirects that call);
// the launcher's octopus verb asks it for one pixel.
package com.github.alexthe666.alexsmobs.client.render;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class OctopusColorRegistry {
    public static int pixelABGR(TextureAtlasSprite sprite, int x, int y) { return sprite.getPixelRGBA(0, x, y); }
}
