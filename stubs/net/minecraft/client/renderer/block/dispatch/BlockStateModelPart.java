// Stand-in for Minecraft's BlockStateModelPart: one baked model of a block state, its quads and particle material.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /** The quads culled on a side, or with null those never culled (the stand-in puts every quad there). */
    List<BakedQuad> getQuads(Direction side);

    Material.Baked particleMaterial();
}
