// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing quad of a sprite (recorded, not drawn).
package net.minecraft.client.particle;

import java.util.Locale;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F, rCol = 1, gCol = 1, bCol = 1, alpha = 1;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    protected abstract Layer getLayer();

    /**
     * Camera and partialTick are ignored, so the current position is recorded, where the game
     * interpolates from the previous tick's position.
     */
    public void extract(QuadParticleRenderState quads, Camera camera, float partialTick) {
        quads.add(getLayer(), x, y, z, quadSize, sprite, rCol, gCol, bCol, alpha);
    }

    @Override public String toString() {
        return String.format(Locale.ROOT, "%s at %.2f %.2f %.2f, age %d/%d, colour %.2f %.2f %.2f, alpha %.2f, size %.2f",
                sprite.contents().name(), x, y, z, age, lifetime, rCol, gCol, bCol, alpha, quadSize);
    }

    public enum Layer { OPAQUE, TRANSLUCENT }
}
