package com.raldelor.survival;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * A survival tick for one server run, derived from the server's raw int tick count. Within one raw
 * tick now() returns the same snapshot; a later raw tick advances the survival tick by the raw
 * gap, at most maxGap, so the long tick never wraps or jumps further than allowed.
 */
public final class SurvivalServerClock {
    /** runtime names this clock's server run; rawServerTick is the server's own counter. */
    public record Snapshot(long tick, UUID runtime, int rawServerTick) {}

    private final MinecraftServer server;
    private final int maxGap;
    private final UUID runtime = UUID.randomUUID();
    private Snapshot last;

    public SurvivalServerClock(MinecraftServer server, int maxGap) {
        this.server = Objects.requireNonNull(server);
        if (maxGap < 1) throw new IllegalArgumentException("Positive clock gap required");
        this.maxGap = maxGap;
    }

    public synchronized Snapshot now() {
        int raw = server.getTickCount();
        if (last == null) return last = new Snapshot(0L, runtime, raw);
        if (raw == last.rawServerTick()) return last;
        // The int difference stays correct across wraparound; a negative one means the server
        // counter went backwards.
        int gap = raw - last.rawServerTick();
        if (gap < 0) throw new IllegalStateException("Server tick moved backwards");
        return last = new Snapshot(last.tick() + Math.min(gap, maxGap), runtime, raw);
    }
}
