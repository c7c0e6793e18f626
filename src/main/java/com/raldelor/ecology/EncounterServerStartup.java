package com.raldelor.ecology;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.raldelor.storage.DirectoryDurability;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Encounters: mobs the operator places. Each encounter is one mob of a given type that the server
 * spawns at a fixed block and spawns again a while after it is gone. The world's
 * {@code primalrealms/encounters.json}: {@code {"revision": n, "namespace": "<ns>", "encounters": [{"id":
 * "<path>", "dimension": "<ns:path>", "entity": "<ns:path>", "x": …, "y": …, "z": …, "respawnTicks": 20..72000}]}}.
 * <p>
 * Every encounter mob is credited before it joins: its UUID derives from {@code namespace:id} and the
 * spawn's generation, and the line {@code <namespace:id> <generation> <uuid>} is appended and forced
 * to {@code primalrealms/encounter-history.log}. Credited mobs are discarded when the server stops, so
 * a credited UUID that joins by any other way (a copy saved before a crash, a duplicate) is refused by
 * the join guard and holds encounters. Absent config: no encounters.
 */
public final class EncounterServerStartup implements AutoCloseable {
    public record Encounter(String id, String dimension, String entity, int x, int y, int z, int respawnTicks) {}

    public record Config(long revision, String namespace, List<Encounter> encounters, String sha256) {}

    /** The verified history: the last generation per credited encounter id, and every credited UUID. */
    public record History(Map<String, Long> generations, Set<UUID> credited) {}

    static final DimensionModeJson.Limits LIMITS = new DimensionModeJson.Limits(16_384, 3, 16, 128);
    private static final Set<String> FIELDS = Set.of("id", "dimension", "entity", "x", "y", "z", "respawnTicks");

    private final MinecraftServer owner;
    private final Config config;
    private final HistoryFile files;
    private final History history;
    private EncounterGuardBindings guards;
    private boolean reconciled;
    private boolean closed;

    private EncounterServerStartup(MinecraftServer owner, Config config, HistoryFile files, History history) {
        this.owner = owner;
        this.config = config;
        this.files = files;
        this.history = history;
    }

    /** Reads the config and verifies the history before any level loads. */
    public static Optional<EncounterServerStartup> prepare(ServerAboutToStartEvent event) throws IOException {
        Path world = event.getServer().getWorldPath(LevelResource.ROOT).toRealPath();
        Optional<byte[]> bytes = DimensionModeJson.readOptional(world, "encounters.json", LIMITS);
        if (bytes.isEmpty()) return Optional.empty();
        HistoryFile files = new HistoryFile(world);
        return Optional.of(new EncounterServerStartup(event.getServer(), parse(bytes.get()), files, files.verify()));
    }

    public static Config parse(byte[] bytes) throws IOException {
        Map<String, Object> root = DimensionModeJson.object(DimensionModeJson.tree(bytes, LIMITS), "encounters",
                Set.of("revision", "namespace", "encounters"));
        try {
            long revision = DimensionModeJson.integer(root.get("revision"), "revision");
            String namespace = DimensionModeJson.text(root.get("namespace"), "namespace");
            List<Encounter> encounters = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            for (Object value : DimensionModeJson.array(root.get("encounters"), "encounters", 16)) {
                Map<String, Object> entry = DimensionModeJson.object(value, "encounter", FIELDS);
                String id = DimensionModeJson.text(entry.get("id"), "id");
                long respawn = DimensionModeJson.integer(entry.get("respawnTicks"), "respawnTicks");
                Encounter encounter = new Encounter(id, DimensionModeJson.text(entry.get("dimension"), "dimension"),
                        DimensionModeJson.text(entry.get("entity"), "entity"), coordinate(entry, "x"), coordinate(entry, "y"),
                        coordinate(entry, "z"), (int) respawn);
                HabitatRegistry.Id.parse(namespace + ":" + id);
                HabitatRegistry.Id.parse(encounter.dimension());
                HabitatRegistry.Id.parse(encounter.entity());
                if (!ids.add(id) || respawn < 20 || respawn > 72_000) {
                    throw new IOException("Encounter ids must be distinct and respawnTicks 20..72000: " + id);
                }
                encounters.add(encounter);
            }
            if (revision < 1 || encounters.isEmpty()) throw new IOException("Encounter revision >= 1 and one encounter or more required");
            return new Config(revision, namespace, List.copyOf(encounters), SanctuaryConfig.sha256(bytes));
        } catch (IllegalArgumentException | ArithmeticException invalid) {
            throw new IOException("Encounter config refused: " + invalid.getMessage(), invalid);
        }
    }

    private static int coordinate(Map<String, Object> entry, String axis) throws IOException {
        return Math.toIntExact(DimensionModeJson.integer(entry.get(axis), axis));
    }

    /** The UUID an encounter's spawn of the given generation is credited under. */
    static UUID credited(String encounter, long generation) {
        return UUID.nameUUIDFromBytes(("primalrealms-encounter:" + encounter + "#" + generation).getBytes(StandardCharsets.UTF_8));
    }

    /** Once, before levels load: the guard refuses every credited UUID from now on. */
    public void bindJoinGuard(EncounterGuardBindings guards) {
        if (closed || this.guards != null || guards == null || !guards.matches(owner)) {
            throw new IllegalStateException("Encounter join guard must be registered for this server and bound once");
        }
        guards.credit(history.credited());
        this.guards = guards;
    }

    public Config config() { return config; }

    public HistoryFile files() { return files; }

    public History verifiedHistory() { return history; }

    /**
     * At Started: reconciled only when the history on disk is still the verified one (saved), no
     * credited mob is in a loaded level (loaded) and the guard saw no credited join (join).
     */
    public void reconcile(ServerStartedEvent event) throws IOException {
        if (closed || reconciled || event.getServer() != owner || guards == null || !guards.matches(owner)) {
            throw new IOException("Encounter reconciliation needs its own server and bound guard, once");
        }
        boolean loaded = false;
        for (ServerLevel level : owner.getAllLevels()) {
            for (UUID uuid : history.credited()) loaded |= level.getEntity(uuid) != null;
        }
        reconciled = !loaded && guards.firstJoinAttempt() == null && history.equals(files.verify());
    }

    public boolean reconciled() { return reconciled && !closed; }

    @Override
    public void close() { closed = true; }

    /** The append-only history file {@code <world>/primalrealms/encounter-history.log}. */
    public static final class HistoryFile {
        private static final DimensionModeJson.Limits BOUND = new DimensionModeJson.Limits(1 << 20, 1, 1, 1);
        private final Path world;
        private final Path file;

        HistoryFile(Path world) {
            this.world = world;
            this.file = world.resolve("primalrealms").resolve("encounter-history.log");
        }

        /** Every line well formed, its UUID the derived one, generations 1, 2, 3… per encounter. */
        History verify() throws IOException {
            Map<String, Long> generations = new HashMap<>();
            Set<UUID> credited = new HashSet<>();
            byte[] bytes;
            try {
                bytes = DimensionModeJson.readBoundedBytes(world, file, BOUND);
            } catch (NoSuchFileException absent) {
                return new History(Map.of(), Set.of());
            }
            String text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
            if (!text.isEmpty() && !text.endsWith("\n")) throw new IOException("Encounter history ends in a partial line");
            for (String line : text.lines().toList()) {
                String[] parts = line.split(" ");
                try {
                    long generation = Long.parseLong(parts[1]);
                    if (parts.length != 3 || generation != generations.getOrDefault(parts[0], 0L) + 1
                            || !credited(parts[0], generation).toString().equals(parts[2])) throw new IllegalArgumentException();
                    generations.put(parts[0], generation);
                    credited.add(UUID.fromString(parts[2]));
                } catch (RuntimeException invalid) {
                    throw new IOException("Encounter history line refused: " + line, invalid);
                }
            }
            return new History(Map.copyOf(generations), Set.copyOf(credited));
        }

        /** Appends and forces one credit; a newly created file is made durable through its directory. */
        void append(String encounter, long generation, UUID uuid) throws IOException {
            boolean created = !Files.exists(file, LinkOption.NOFOLLOW_LINKS);
            try (FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND,
                    StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)) {
                channel.write(java.nio.ByteBuffer.wrap((encounter + " " + generation + " " + uuid + "\n").getBytes(StandardCharsets.UTF_8)));
                channel.force(true);
            }
            if (created) DirectoryDurability.force(file.getParent());
        }
    }
}
