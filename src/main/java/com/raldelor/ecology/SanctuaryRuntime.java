package com.raldelor.ecology;

import java.io.IOException;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The sanctuary of the running server: started once per server at Started, stopped with it. Only an
 * enabled configuration protects anything; a disabled or absent one is still a completed start.
 */
public final class SanctuaryRuntime {
    private static MinecraftServer started;
    private static volatile SanctuaryEvents active;

    private SanctuaryRuntime() {}

    /**
     * Reads the world's sanctuary file. An enabled sanctuary must name a loaded dimension and lie
     * within its build height; its protection is registered on the game bus.
     */
    public static synchronized Optional<SanctuaryConfig> start(MinecraftServer server) throws IOException {
        if (server == null || !server.isSameThread() || started != null) {
            throw new IllegalStateException("Sanctuary already started or not on the server thread");
        }
        Optional<SanctuaryConfig> config = SanctuaryConfig.read(server.getWorldPath(LevelResource.ROOT));
        if (config.isPresent() && config.get().enabled()) {
            SanctuaryConfig sanctuary = config.get();
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(sanctuary.dimension())));
            if (level == null || !level.isInsideBuildHeight(sanctuary.minY()) || !level.isInsideBuildHeight(sanctuary.maxY())) {
                throw new IOException("Sanctuary dimension not loaded or box outside its build height");
            }
            SanctuaryEvents events = new SanctuaryEvents(server, level.dimension(), new SanctuaryEvents.Region(
                    sanctuary.minX(), sanctuary.minY(), sanctuary.minZ(), sanctuary.maxX(), sanctuary.maxY(), sanctuary.maxZ()));
            NeoForge.EVENT_BUS.register(events);
            active = events;
        }
        started = server;
        return config;
    }

    /** Releases the sanctuary of this server; another server's call changes nothing. */
    public static synchronized void stop(MinecraftServer server) {
        if (server == null || server != started) return;
        SanctuaryEvents events = active;
        active = null;
        started = null;
        if (events != null) NeoForge.EVENT_BUS.unregister(events);
    }

    /** True inside the active sanctuary box of the level's own server. */
    public static boolean protectsBlock(ServerLevel level, BlockPos pos) {
        SanctuaryEvents events = active;
        return events != null && events.covers(level, pos);
    }
}
