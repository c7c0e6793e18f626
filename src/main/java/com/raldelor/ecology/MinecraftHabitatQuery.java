/*
 * Resolves a bounded batch of block positions, on the server thread and after this server has
 * started, into each position's realm mode from the mode authority, its biome id, and the registry
 * rules whose dimension, mode and biome all match. The mode revision is read before and after the
 * loop. Any bound, lookup failure or revision change gives a held answer with no results, never a
 * partial one.
 */
package com.raldelor.ecology;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/** Answers, for a batch of a server's positions, each one's realm mode, biome and the habitat rules holding there. */
public final class MinecraftHabitatQuery {
    /** revision() at or below 0 means no published modes. */
    public interface ModeAuthority {
        long revision();

        EcologyPolicy.Mode resolve(ServerLevel level, BlockPos pos);
    }

    public record Position(ResourceKey<Level> dimension, BlockPos block) {
        public Position {
            Objects.requireNonNull(dimension);
            Objects.requireNonNull(block);
        }
    }

    public record Result(EcologyPolicy.Mode mode, HabitatRegistry.Id biome, List<HabitatRegistry.Rule> rules) {}

    /** On hold, results is empty and reason says why. */
    public record Answer(boolean hold, String reason, List<Result> results) {}

    private final MinecraftServer server;
    private final HabitatRegistry registry;
    private final ModeAuthority modes;
    private final int positions;
    /**
     * Set by started() only for an event from this server instance; until then every query is
     * held.
     */
    private boolean started;

    public MinecraftHabitatQuery(MinecraftServer server, HabitatRegistry registry, ModeAuthority modes, int positions) {
        this.server = Objects.requireNonNull(server);
        this.registry = Objects.requireNonNull(registry);
        this.modes = Objects.requireNonNull(modes);
        if (positions < 1) throw new IllegalArgumentException("Explicit batch capacity required");
        this.positions = positions;
    }

    public synchronized void started(ServerStartedEvent event) {
        if (event.getServer() == server) started = true;
    }

    /** Held off the server thread, before Started, for an empty or oversize batch, or when the modes move meanwhile. */
    public synchronized Answer queryBatch(List<Position> batch) {
        try {
            if (!started || !server.isSameThread()) return held("Query not started on its server thread");
            if (batch == null || batch.isEmpty() || batch.size() > positions) return held("Batch of 1.." + positions + " positions required");
            long revision = modes.revision();
            if (revision <= 0L) return held("No published realm modes");
            List<HabitatRegistry.Rule> rules = registry.snapshot().rules();
            List<Result> results = new ArrayList<>();
            // The loop walks a copy of the batch. List.copyOf throws on a null element, and the
            // catch below turns that into a hold.
            for (Position position : List.copyOf(batch)) {
                ServerLevel level = server.getLevel(position.dimension());
                // A single unloaded dimension or out-of-bounds block holds the whole batch, so
                // results cover every position or none.
                if (level == null || !level.isInWorldBounds(position.block())) return held("Position outside the loaded world");
                EcologyPolicy.Mode mode = modes.resolve(level, position.block());
                HabitatRegistry.Id dimension = ConfiguredModeAuthority.id(position.dimension());
                // A biome holder without a key makes orElseThrow throw, which is caught and held
                // like any other runtime failure.
                HabitatRegistry.Id biome = ConfiguredModeAuthority.id(level.getBiome(position.block()).unwrapKey().orElseThrow());
                // The rules come from one registry snapshot taken before the loop, so a reload
                // during the batch cannot mix rule sets. A rule matches when its dimension is
                // equal, its mode set contains the resolved mode and its biomes contain this
                // biome.
                results.add(new Result(mode, biome, rules.stream().filter(rule -> rule.dimension().equals(dimension)
                        && rule.modes().contains(mode) && rule.biomes().contains(biome)).toList()));
            }
            // For example, revision 5 before the loop and 6 after means positions may have been
            // resolved under different modes, so nothing is returned.
            if (modes.revision() != revision) return held("Realm modes changed during the query");
            return new Answer(false, "Answered at mode revision " + revision, List.copyOf(results));
        } catch (RuntimeException invalid) {
            return held("Invalid batch or unavailable biome");
        }
    }

    private static Answer held(String reason) {
        return new Answer(true, reason, List.of());
    }
}
