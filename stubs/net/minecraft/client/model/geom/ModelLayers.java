// Stand-in for Minecraft's ModelLayers: the vanilla layers this project and the stand-in's renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation ELYTRA = new ModelLayerLocation(Identifier.withDefaultNamespace("elytra"), "main");
}
