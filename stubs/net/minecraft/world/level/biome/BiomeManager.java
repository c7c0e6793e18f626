// Stand-in for Minecraft's BiomeManager: the biome at a block, from its 4x4x4 cell (without the game's fuzzy blend).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final NoiseBiomeSource source;

    public BiomeManager(NoiseBiomeSource source) { this.source = source; }

    public BiomeManager withDifferentSource(NoiseBiomeSource other) { return new BiomeManager(other); }

    public Holder<Biome> getBiome(BlockPos pos) { return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2); }

    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int x, int y, int z);
    }
}
