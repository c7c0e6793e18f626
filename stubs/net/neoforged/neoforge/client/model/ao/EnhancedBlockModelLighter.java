// Stand-in for NeoForge's EnhancedBlockModelLighter: lights a quad's vertices. The stand-in has no light engine:
// every vertex is white and fully lit (or lit as given).
package net.neoforged.neoforge.client.model.ao;

import com.mojang.blaze3d.vertex.QuadInstance;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnhancedBlockModelLighter {
    private static final int FULL_BRIGHT = 0xF000F0;

    public static EnhancedBlockModelLighter newInstance() { return new EnhancedBlockModelLighter(); }

    public void reset() {}

    public void prepareQuadAmbientOcclusion(BlockAndTintGetter level, BlockState state, BlockPos pos, BakedQuad quad, QuadInstance instance) {
        prepareQuadFlat(level, state, pos, -1, quad, instance);
    }

    public void prepareQuadFlat(BlockAndTintGetter level, BlockState state, BlockPos pos, int packedLight, BakedQuad quad, QuadInstance instance) {
        for (int vertex = 0; vertex < 4; vertex++) {
            instance.setColor(vertex, -1);
            instance.setLightCoords(vertex, packedLight == -1 ? FULL_BRIGHT : packedLight);
        }
    }
}
