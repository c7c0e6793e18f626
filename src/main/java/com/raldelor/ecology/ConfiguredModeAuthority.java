package com.raldelor.ecology;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * One server's dimension → realm mode authority for its world. Its callers start it at this server's
 * Started and apply configs on its thread, over the dimensions it has loaded; answers stop at Stopping.
 */
public final class ConfiguredModeAuthority {
    private final MinecraftServer server;
    private final DimensionModeConfig config;
    private boolean started;
    private boolean stopped;

    /** worldRoot must be this server's world folder and worldBinding its name. */
    public ConfiguredModeAuthority(MinecraftServer server, Path worldRoot, String worldBinding, int maxDimensions) {
        this.server = Objects.requireNonNull(server);
        try {
            Path root = worldRoot.toRealPath();
            if (!root.equals(server.getWorldPath(LevelResource.ROOT).toRealPath())
                    || root.getFileName() == null || !root.getFileName().toString().equals(worldBinding)) {
                throw new IllegalArgumentException("Mode authority must be bound to this server's world folder");
            }
        } catch (IOException unavailable) {
            throw new IllegalArgumentException("World folder unavailable", unavailable);
        }
        config = new DimensionModeConfig(worldBinding, maxDimensions);
    }

    public synchronized void started(ServerStartedEvent event) {
        if (event.getServer() == server && !stopped) started = true;
    }

    public synchronized DimensionModeConfig.Reload apply(DimensionModeConfig.Config candidate) {
        Set<HabitatRegistry.Id> loaded = server.levelKeys().stream().map(ConfiguredModeAuthority::id)
                .collect(Collectors.toUnmodifiableSet());
        return config.reload(candidate, loaded);
    }

    /** The accepted config's revision; 0 or less means nothing is published. */
    public synchronized long revision() {
        return started && !stopped ? config.active().revision() : 0L;
    }

    /** The whole-dimension mode of a loaded level of this server; UNKNOWN otherwise. */
    public synchronized EcologyPolicy.Mode resolve(ServerLevel level, BlockPos pos) {
        if (!started || stopped || level == null || pos == null || level.getServer() != server
                || server.getLevel(level.dimension()) != level || !level.isInWorldBounds(pos)) {
            return EcologyPolicy.Mode.UNKNOWN;
        }
        return config.active().resolve(id(level.dimension()));
    }

    public synchronized void stopping(ServerStoppingEvent event) {
        if (event.getServer() == server) stopped = true;
    }

    public synchronized void stopped(ServerStoppedEvent event) {
        if (event.getServer() == server) stopped = true;
    }

    static HabitatRegistry.Id id(ResourceKey<?> key) {
        return HabitatRegistry.Id.parse(key.identifier().toString());
    }
}
