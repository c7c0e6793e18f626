// Stand-in for Minecraft's RenderTypes: the entity render types the code names, one per texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout " + texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent " + texture); }
    public static RenderType outline(Identifier texture) { return new RenderType("outline " + texture); }
}
