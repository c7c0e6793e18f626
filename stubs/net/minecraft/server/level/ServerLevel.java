// Stand-in for Minecraft's ServerLevel: a server dimension with its players.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /** Stand-in biome layout: in the overworld, jungle west of x=0 and plains east of it; plains elsewhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> biome = dimension() == OVERWORLD && pos.getX() < 0 ? Biomes.JUNGLE : Biomes.PLAINS;
        return server.registryAccess().lookupOrThrow(Registries.BIOME).get(biome).orElseThrow();
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** Launcher only: one game tick of this level. */
    public void tick() { gameTime++; }
}
