/*
 * Runs the encounters of one server. bindJoinGuard must come first, then start, then tick on each
 * server tick. start resolves each encounter to a level and entity type and marks it due at the
 * current tick. Each running tick first checks that the lifecycle and habitat runtime are still
 * current, then steps each encounter. A step respawns a mob that is gone once its delay has passed
 * and the habitat runtime does not hold the position. Before the mob is created, its new
 * generation is appended to the history file and its UUID is credited to the join guard.
 */
package com.raldelor.ecology;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Runs one server's encounters from Started: each encounter's mob is spawned on the first tick, and
 * again respawnTicks after it is gone, each time under a new credited UUID. A spawn waits while the
 * habitat runtime holds its position. status() is "running" until the lifecycle or habitat stops
 * being current, a spawn is refused or a step fails; then it stays held.
 */
public final class EncounterServerController implements AutoCloseable {
    /**
     * credit is "namespace:id". It keys the generation count and is the name the spawn UUID is
     * derived from.
     */
    private record Placed(EncounterServerStartup.Encounter encounter, String credit, ServerLevel level, EntityType<?> type) {}

    private final MinecraftServer server;
    private final EncounterServerStartup.Config config;
    private final HabitatRuntime runtime;
    private final HabitatRegistry.CatalogSource catalog;
    private final EncounterServerStartup.HistoryFile files;
    private final BiPredicate<MinecraftServer, EncounterServerController> liveness;
    private final Map<String, Long> generations;
    private final List<Placed> placed = new ArrayList<>();
    private final Map<String, Entity> live = new HashMap<>();
    private final Map<String, Integer> due = new HashMap<>();
    private EncounterGuardBindings guards;
    private String status = "bound";
    private Throwable firstFailure;

    public EncounterServerController(MinecraftServer server, EncounterServerStartup.Config config, HabitatRuntime runtime,
                                     HabitatRegistry.CatalogSource catalog, EncounterServerStartup.HistoryFile files,
                                     BiPredicate<MinecraftServer, EncounterServerController> liveness,
                                     EncounterServerStartup.History history) {
        this.server = Objects.requireNonNull(server);
        this.config = Objects.requireNonNull(config);
        this.runtime = Objects.requireNonNull(runtime);
        this.catalog = Objects.requireNonNull(catalog);
        this.files = Objects.requireNonNull(files);
        this.liveness = Objects.requireNonNull(liveness);
        // Copied into a HashMap because step writes each new generation back. For example, a
        // history with generation 2 for "ns:boss" makes the next spawn generation 3.
        this.generations = new HashMap<>(history.generations());
    }

    /** Once, with the reconciled startup that owns these history files and a guard of this server. */
    public void bindJoinGuard(EncounterServerStartup startup, EncounterGuardBindings guards) {
        // Refuses a second binding. Also refuses a startup whose history files are not this
        // controller's own instance, a startup that is not reconciled, and a guard that is not
        // registered and open for this server.
        if (this.guards != null || startup == null || startup.files() != files || !startup.reconciled()
                || guards == null || !guards.matches(server)) {
            throw new IllegalStateException("Encounter join guard binding refused");
        }
        this.guards = guards;
    }

    /** Every encounter must name a loaded dimension and a registered entity type. */
    public void start(ServerStartedEvent event) {
        // Runs only once, because status must still be "bound" and is switched to "running" below.
        // It also needs the guard to be bound already.
        if (event.getServer() != server || guards == null || !status.equals("bound") || !liveness.test(server, this)) {
            throw new IllegalStateException("Encounter controller start refused");
        }
        for (EncounterServerStartup.Encounter encounter : config.encounters()) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(encounter.dimension())));
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(encounter.entity()));
            // Registration is checked with containsKey instead of trusting the type that was
            // looked up.
            if (level == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse(encounter.entity()))) {
                throw new IllegalStateException("Encounter " + encounter.id() + " needs a loaded dimension and a registered entity");
            }
            placed.add(new Placed(encounter, config.namespace() + ":" + encounter.id(), level, type));
            // Due at the current tick, so the first running tick spawns every encounter.
            due.put(encounter.id(), server.getTickCount());
        }
        status = "running";
    }

    public void tick(ServerTickEvent.Post event) {
        if (event.getServer() != server || !status.equals("running")) return;
        // Once this sets a held status, the check above returns early on every later tick.
        if (!liveness.test(server, this) || !runtime.matches(server, catalog)) {
            status = "held: lifecycle or habitat no longer current";
            return;
        }
        try {
            for (Placed entry : placed) {
                // Rechecked before each entry, so a spawn refused for one encounter skips the
                // remaining encounters in this tick.
                if (status.equals("running")) step(entry);
            }
        } catch (IOException | RuntimeException failure) {
            firstFailure = failure;
            status = "failed";
        }
    }

    private void step(Placed entry) throws IOException {
        EncounterServerStartup.Encounter encounter = entry.encounter();
        Entity current = live.get(encounter.id());
        if (current != null && current.isAlive()) return;
        // A mob that is no longer alive is forgotten, and its respawn is scheduled from the tick
        // this is noticed. Seen at tick 1000 with respawnTicks 200, it becomes due at tick 1200.
        if (current != null) {
            live.remove(encounter.id());
            due.put(encounter.id(), server.getTickCount() + encounter.respawnTicks());
        }
        BlockPos pos = new BlockPos(encounter.x(), encounter.y(), encounter.z());
        // The hold query runs only once the encounter is due. While held, the step is simply
        // retried on later ticks.
        if (server.getTickCount() < due.get(encounter.id()) || runtime.queryBatch(List.of(
                new MinecraftHabitatQuery.Position(entry.level().dimension(), pos))).hold()) return;
        long generation = generations.getOrDefault(entry.credit(), 0L) + 1;
        UUID uuid = EncounterServerStartup.credited(entry.credit(), generation);
        // The credit is forced to disk before the mob exists. If the append throws, generations
        // keeps its old value, no mob is created and the tick marks the controller failed.
        files.append(entry.credit(), generation, uuid);
        generations.put(entry.credit(), generation);
        // Credited before the join, so the guard refuses this UUID whenever it is not the one
        // being admitted.
        guards.credit(Set.of(uuid));
        Entity mob = entry.type().create(entry.level(), EntitySpawnReason.EVENT);
        mob.setUUID(uuid);
        // Centred on the block's x and z.
        mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // The admit window covers only addFreshEntity. The finally block closes it even if the add
        // is refused or throws.
        guards.admit(uuid);
        try {
            if (!entry.level().addFreshEntity(mob)) {
                // The generation is already used up in the history. The refused mob is not put in
                // live, and the held status stops all further ticks.
                status = "held: encounter " + encounter.id() + " spawn refused";
                return;
            }
        } finally {
            guards.admit(null);
        }
        // Kept so later steps can check whether this mob is still alive, and so close can discard
        // it.
        live.put(encounter.id(), mob);
    }

    public String status() { return status; }

    public Throwable firstFailure() { return firstFailure; }

    /** Discards the live encounter mobs, so no credited mob is saved with the world. */
    @Override
    public void close() {
        status = "closed";
        live.values().forEach(Entity::discard);
        live.clear();
    }
}
