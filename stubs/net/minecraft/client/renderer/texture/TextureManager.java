// Stand-in for Minecraft's TextureManager: the client's textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) { textures.put(id, texture); }
    public void release(Identifier id) { textures.remove(id); }
    /**
     * Unknown ids give null; Minecraft loads them instead.
     */
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }
}
