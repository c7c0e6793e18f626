// Stand-in for Minecraft's ModelPart: plain, it only names the layer it was baked from.
package net.minecraft.client.model.geom;

public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) { this.layer = layer; }
}
