package com.raldelor.ecology;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/** One server's single-assignment habitat startup slot: at most one installation, offered before the freeze at Starting. */
public final class HabitatStartupSlot {
    /**
     * What a world's operator bundle installs: the biome tags each rule relies on (rule id → tag ids),
     * the runtime's scope, the habitat proposal and the dimension modes.
     */
    public record Installation(Map<HabitatRegistry.Id, Set<HabitatRegistry.Id>> affinities, HabitatRuntime.Inputs inputs,
                               HabitatJson.OperatorDocument habitat, DimensionModeConfig.Config mode) {
        public Installation {
            affinities = Map.copyOf(affinities);
            Objects.requireNonNull(inputs);
            Objects.requireNonNull(habitat);
            Objects.requireNonNull(mode);
        }
    }

    private final MinecraftServer server;
    private Installation offered;
    private boolean frozen;
    private boolean closed;

    public HabitatStartupSlot(MinecraftServer server) {
        this.server = Objects.requireNonNull(server);
    }

    public synchronized void offer(MinecraftServer server, Installation installation) {
        owned(server);
        if (frozen || offered != null) throw new IllegalStateException("Habitat installation already offered or frozen");
        offered = Objects.requireNonNull(installation);
    }

    /** Once: the offered installation, or empty when none was offered. */
    public synchronized Optional<Installation> freeze(MinecraftServer server) {
        owned(server);
        if (frozen) throw new IllegalStateException("Habitat startup slot already frozen");
        frozen = true;
        return Optional.ofNullable(offered);
    }

    public synchronized void close(MinecraftServer server) {
        if (server != this.server) throw new IllegalStateException("Habitat startup slot belongs to another server");
        closed = true;
        offered = null;
    }

    private void owned(MinecraftServer server) {
        if (server != this.server || closed) throw new IllegalStateException("Habitat startup slot belongs to another server or is closed");
    }
}
