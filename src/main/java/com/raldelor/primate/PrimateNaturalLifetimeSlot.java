package com.raldelor.primate;

import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.HabitatRuntime;
import com.raldelor.singleplayer.WindowsPolicyIO;
import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The natural population of one server. The world's population and interaction policies are read
 * when the slot is made; start then enrolls a rights authority (with an interaction policy) and,
 * with a population policy and the primates bound, a coordinator per level that births and natural
 * adds go to. Closing is permanent.
 */
public final class PrimateNaturalLifetimeSlot {
    private final MinecraftServer owner;
    private final Optional<PrimatePopulationPolicy> policy;
    private final Optional<PrimateInteractionPolicy> interactionPolicy;
    private final Map<ServerLevel, PrimateNaturalCoordinator> coordinators = new HashMap<>();
    private final Function<ServerLevel, PrimateNaturalCoordinator> naturalAdds = this::coordinator;
    private PrimateEngine engine;
    private HabitatRuntime runtime;
    private HabitatRegistry.CatalogSource catalog;
    private LongSupplier ticks;
    private PrimateRightsAuthority authority;
    private boolean started, closed;

    /** directory is {@code <world>/primalrealms}; an absent policy file leaves that policy empty. */
    public PrimateNaturalLifetimeSlot(MinecraftServer owner, Path directory) throws IOException {
        this.owner = Objects.requireNonNull(owner);
        Path world = directory.getParent();
        if (world == null || !directory.getFileName().toString().equals("primalrealms")) throw new IOException("World primalrealms directory required");
        policy = readPopulation(world, directory.resolve("primate-population.json"));
        interactionPolicy = PrimateInteractionPolicy.read(world, directory.resolve("primate-interactions.json"));
    }

    private static Optional<PrimatePopulationPolicy> readPopulation(Path world, Path file) throws IOException {
        Optional<byte[]> bytes = Platform.isWindows()
                ? WindowsPolicyIO.readOptional(world, file, PrimatePopulationPolicy.MAX_BYTES, 2, true)
                : DimensionModeJson.readOptional(world, file.getFileName().toString(),
                        new DimensionModeJson.Limits(PrimatePopulationPolicy.MAX_BYTES, 4, PrimatePopulationPolicy.MAX_DIMENSIONS, 256));
        return bytes.isEmpty() ? Optional.empty() : Optional.of(PrimatePopulationPolicy.parse(bytes.get()));
    }

    public Optional<PrimatePopulationPolicy> policy() { return policy; }
    public Optional<PrimateInteractionPolicy> interactionPolicy() { return interactionPolicy; }

    /**
     * Once, on the server thread. engine and interactions are both null when primates are disabled;
     * runtime is null without a habitat; ticks is null without a population policy.
     */
    public synchronized void start(PrimateEngine engine, HabitatRuntime runtime, HabitatRegistry.CatalogSource catalog, LongSupplier ticks,
            PrimateInteractionGateAdapter interactions, Supplier<Map<String, String>> mods, Supplier<Set<String>> packs) {
        if (started || closed || !owner.isSameThread()) throw new IllegalStateException("Natural population lifetime already started, closed or off its server thread");
        if ((engine == null) != (interactions == null) || (runtime != null && catalog == null) || (policy.isPresent() && ticks == null))
            throw new IllegalStateException("Natural population inputs incomplete");
        started = true;
        if (interactionPolicy.isPresent()) authority = new PrimateRightsAuthority(owner, interactionPolicy.get(), mods, packs);
        this.engine = engine;
        this.runtime = runtime;
        this.catalog = catalog;
        this.ticks = ticks;
        if (engine != null && policy.isPresent()) engine.bindNaturalAdds(naturalAdds);
    }

    public synchronized PrimateRightsAuthority authority() { return started && !closed ? authority : null; }

    /** Null unless started, open, with primates and a population policy, for a level of this server. */
    public synchronized PrimateNaturalCoordinator coordinator(ServerLevel level) {
        if (!started || closed || engine == null || policy.isEmpty() || level == null || level.getServer() != owner
                || owner.getLevel(level.dimension()) != level) return null;
        return coordinators.computeIfAbsent(level, key -> new PrimateNaturalCoordinator(this, key, policy.get(), ticks));
    }

    /** The coordinator is still this slot's for its level, on the live owner server, with its habitat (if any) still live. */
    synchronized boolean live(PrimateNaturalCoordinator coordinator, ServerLevel level) {
        return started && !closed && coordinators.get(level) == coordinator && owner.isSameThread() && ServerLifecycleHooks.getCurrentServer() == owner
                && !owner.isStopped() && owner.getLevel(level.dimension()) == level && (runtime == null || runtime.matches(owner, catalog));
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        coordinators.clear();
        if (engine != null) engine.unbindNaturalAdds(naturalAdds);
        if (authority != null) authority.close();
    }
}
