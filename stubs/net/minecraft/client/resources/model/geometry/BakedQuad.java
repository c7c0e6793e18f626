// Stand-in for Minecraft's BakedQuad: one baked face (four positions, packed UVs, facing, material, normals and colours).
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo, int bakedNormals, int bakedColors) {
    public Vector3fc position(int vertex) {
        return switch (vertex) { case 0 -> position0; case 1 -> position1; case 2 -> position2; default -> position3; };
    }

    public record MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, boolean ambientOcclusion) {}
}
