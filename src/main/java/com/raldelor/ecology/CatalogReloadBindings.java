/*
 * Publishes, for the single server bound by install, a snapshot of its biome ids and of the
 * members of the biome tags its habitat rules name, read through the CatalogSource a Binding hands
 * out. install runs on the server thread before the lifecycle handlers act: started moves PENDING
 * to READY, tagsReloaded recaptures in place, stopping closes the snapshot but keeps the binding,
 * and stopped or abort closes and releases it so a later install can succeed. Every static entry
 * point synchronizes on the class, and the volatile snapshot lets readers see each new one without
 * locking.
 */
package com.raldelor.ecology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The biome/tag catalog of the one running server: its biome ids and the members of the biome tags the
 * installed habitat relies on. PENDING from install, READY from Started, CLOSED from Stopping; a tag
 * reload that changes what is tracked advances the revision.
 */
public final class CatalogReloadBindings {
    private CatalogReloadBindings() {}

    /**
     * The binding from install; null before it and after abort, and while it is set a second
     * install throws.
     */
    private static Binding current;

    public static final class Binding {
        private final MinecraftServer server;
        private final Set<HabitatRegistry.Id> tracked;
        /**
         * Replaced whole on each capture or close; the CatalogSource lambda below reads this field
         * on every call, so whoever holds catalog() sees each later snapshot.
         */
        private volatile HabitatRegistry.CatalogSnapshot snapshot;
        private final HabitatRegistry.CatalogSource catalog = () -> snapshot;

        private Binding(MinecraftServer server, Set<HabitatRegistry.Id> tracked) {
            this.server = server;
            this.tracked = tracked;
            // Captured at install so the catalog answers as PENDING at revision 0 before Started.
            snapshot = capture(HabitatRegistry.CatalogState.PENDING, 0L);
        }

        public HabitatRegistry.CatalogSource catalog() {
            return catalog;
        }

        private void recapture(HabitatRegistry.CatalogState state) {
            // The revision advances only when the biome set or a tracked tag's members differ:
            // PENDING to READY with identical contents keeps revision 0, while a reload that adds
            // a biome to a tracked tag moves revision 3 to 4.
            HabitatRegistry.CatalogSnapshot next = capture(state, snapshot.revision());
            snapshot = next.biomes().equals(snapshot.biomes()) && next.tags().equals(snapshot.tags())
                    ? next : new HabitatRegistry.CatalogSnapshot(state, next.revision() + 1, next.biomes(), next.tags());
        }

        private HabitatRegistry.CatalogSnapshot capture(HabitatRegistry.CatalogState state, long revision) {
            Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
            Map<HabitatRegistry.Id, Set<HabitatRegistry.Id>> tags = new HashMap<>();
            biomes.getTags().forEach(tag -> {
                HabitatRegistry.Id id = HabitatRegistry.Id.parse(tag.key().location().toString());
                // Tags no rule relies on are left out, so changes to them never advance the
                // revision.
                if (tracked.contains(id)) {
                    tags.put(id, tag.stream().map(holder -> ConfiguredModeAuthority.id(holder.unwrapKey().orElseThrow()))
                            .collect(Collectors.toUnmodifiableSet()));
                }
            });
            return new HabitatRegistry.CatalogSnapshot(state, revision,
                    biomes.keySet().stream().map(id -> HabitatRegistry.Id.parse(id.toString())).collect(Collectors.toSet()), tags);
        }

        private void close() {
            // Contents and revision stay as they were; only the state becomes CLOSED.
            snapshot = new HabitatRegistry.CatalogSnapshot(HabitatRegistry.CatalogState.CLOSED, snapshot.revision(),
                    snapshot.biomes(), snapshot.tags());
        }
    }

    /** On the server thread at Starting; one binding at a time. affinities: rule id → the biome tags it relies on. */
    public static synchronized Binding install(MinecraftServer server, Map<HabitatRegistry.Id, Set<HabitatRegistry.Id>> affinities) {
        if (current != null) throw new IllegalStateException("Habitat catalog already bound to a server");
        if (!Objects.requireNonNull(server).isSameThread()) throw new IllegalStateException("Catalog install off the server thread");
        // The union of every rule's tags; a tag shared by several rules is tracked once.
        Set<HabitatRegistry.Id> tracked = new HashSet<>();
        affinities.values().forEach(tracked::addAll);
        current = new Binding(server, Set.copyOf(tracked));
        return current;
    }

    public static synchronized void tagsReloaded(TagsUpdatedEvent.ServerDataLoad event) {
        // A reload keeps the current state, PENDING or READY; a closed snapshot is never
        // recaptured.
        if (current != null && current.snapshot.state() != HabitatRegistry.CatalogState.CLOSED) {
            current.recapture(current.snapshot.state());
        }
    }

    public static synchronized void started(ServerStartedEvent event) {
        if (current != null && current.server == event.getServer()
                && current.snapshot.state() == HabitatRegistry.CatalogState.PENDING) {
            current.recapture(HabitatRegistry.CatalogState.READY);
        }
    }

    public static synchronized void stopping(ServerStoppingEvent event) {
        // The binding stays set after Stopping, so install keeps refusing until stopped or abort
        // releases it.
        if (current != null && current.server == event.getServer()) current.close();
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        abort(event.getServer());
    }

    /** Closes and releases this server's binding. */
    public static synchronized void abort(MinecraftServer server) {
        if (current != null && current.server == server) {
            current.close();
            current = null;
        }
    }
}
