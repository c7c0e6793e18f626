// Stand-in for Minecraft's Material: here only its baked form, a sprite.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class Material {
    public record Baked(TextureAtlasSprite sprite) {}
}
