/*
 * Builds, publishes and guards one bundle of dimension-mode authority, habitat registry and batch
 * query for a single started server, and refuses or holds whenever the server, thread, lifetime or
 * catalog stop matching. A start call records the start event once and then reloads. Every reload
 * goes through reloadPinned, which opens a slot ticket, validates fresh mode and habitat
 * candidates against each other and against a captured catalog, and only then publishes. Readers
 * recheck liveness, the ticket and catalog equality around their work, and drop the bundle through
 * hold when the catalog drifts. All public methods synchronize on the shared active bundle and
 * slot, and stopping, stopped or abort close the runtime for good.
 */
package com.raldelor.ecology;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Coherent bootstrap wrapper for the pinned mode, habitat-catalog, and query bundle. */
public final class HabitatRuntime {
    /**
     * Construction limits for every bundle. The world root is kept absolute and normalized. The
     * binding must be non-blank, modeDimensions at least 1, and queryPositions between 1 and the
     * habitat batch limit, so queryPositions 64 with batchQueries 32 throws.
     */
    public record Inputs(Path worldRoot, String worldBinding,
                         int modeDimensions, HabitatRegistry.Limits habitatLimits,
                         int queryPositions) {
        public Inputs {
            Objects.requireNonNull(worldRoot);
            Objects.requireNonNull(worldBinding);
            Objects.requireNonNull(habitatLimits);
            worldRoot = worldRoot.toAbsolutePath().normalize();
            if (worldBinding.isBlank() || modeDimensions < 1 || queryPositions < 1
                    || queryPositions > habitatLimits.batchQueries()) {
                throw new IllegalArgumentException("Explicit runtime limits/scope");
            }
        }
    }

    /**
     * A refusal from this class always carries epoch -1; an accepted update carries the epoch of
     * the ticket it published.
     */
    public record Update(boolean accepted, long epoch, String reason) {}

    /** Query result; the query metadata is carried in {@code metadata}. */
    public record Answer(boolean hold, long epoch,
                         MinecraftHabitatQuery.Answer metadata, String reason) {}

    /** Value-only publication identity of the active bundle. */
    public record Stamp(long epoch, long modeRevision,
                        long habitatRevision, long catalogRevision) {
        /**
         * The epoch and both config revisions must be at least 1, while the catalog revision may
         * be 0.
         */
        public Stamp {
            if (epoch < 1L || modeRevision < 1L || habitatRevision < 1L
                    || catalogRevision < 0L) {
                throw new IllegalArgumentException("Published habitat identity required");
            }
        }
    }
    /**
     * One published unit: the ticket ties it to the slot, the catalog is the snapshot later
     * compared for drift, and the fenced authority is the slot-gated mode view used for position
     * checks.
     */
    private record Bundle(HabitatBundleSlot.Ticket ticket,
                          MinecraftHabitatQuery query,
                          HabitatRegistry.CatalogSnapshot catalog,
                          MinecraftHabitatQuery.ModeAuthority fencedModeAuthority) {}
    private final MinecraftServer server;
    private final CatalogReloadBindings.Binding binding;
    private final Inputs inputs;
    private final HabitatBundleSlot slot = new HabitatBundleSlot();
    /**
     * Set once by a start path and cleared by close; live() needs it, so no reload can succeed
     * before a start.
     */
    private ServerStartedEvent actualStarted;
    /**
     * Never reset, so a closed runtime stays unusable.
     */
    private boolean closed;
    /**
     * Null whenever the runtime is held, mid-reload or closed.
     */
    private Bundle active;
    /**
     * Throws unless built on the server's own thread, for the server the lifecycle hooks report as
     * current, before it stops or shuts down.
     */
    public HabitatRuntime(MinecraftServer server,
                          CatalogReloadBindings.Binding binding, Inputs inputs) {
        this.server = Objects.requireNonNull(server);
        this.binding = Objects.requireNonNull(binding);
        this.inputs = Objects.requireNonNull(inputs);
        if (!server.isSameThread()
                || ServerLifecycleHooks
                .getCurrentServer() != server
                || server.isStopped() || server.isShutdown()) {
            throw new IllegalStateException("Invalid runtime lifetime binding");
        }
    }

    /**
     * True only after a start, before close, on the server thread, while this server is still the
     * current one and is running.
     */
    private boolean live() {
        return !closed && actualStarted != null && server.isSameThread()
                && ServerLifecycleHooks
                .getCurrentServer() == server && server.isRunning()
                && !server.isStopped() && !server.isShutdown();
    }

    /**
     * A foreign event is refused without touching state. A repeated start, a closed runtime or the
     * wrong thread closes the runtime permanently rather than only refusing.
     */
    public synchronized Update started(ServerStartedEvent event,
                                       DimensionModeConfig.Config modes,
                                       HabitatRegistry.ConfigDto catalog) {
        if (event.getServer() != server) {
            return new Update(false, -1L, "Foreign server event");
        }
        if (actualStarted != null || closed || !server.isSameThread()
                || ServerLifecycleHooks
                .getCurrentServer() != server) {
            close();
            return new Update(false, -1L,
                    "Duplicate/invalid lifetime start held");
        }
        // Recorded before reloading because live() and the mode and query start calls inside
        // reloadPinned depend on it.
        actualStarted = event;
        return reload(modes, catalog);
    }

    /** Startup path that pins the document's catalog revision. */
    public synchronized Update startedDocument(ServerStartedEvent event,
                                               DimensionModeConfig.Config modes,
                                               HabitatJson.Document document) {
        if (event.getServer() != server) {
            return new Update(false, -1L, "Foreign server event");
        }
        if (actualStarted != null || closed || !server.isSameThread()
                || ServerLifecycleHooks
                .getCurrentServer() != server) {
            close();
            return new Update(false, -1L,
                    "Duplicate/invalid lifetime start held");
        }
        actualStarted = event;
        return reloadDocument(modes, document);
    }

    /**
     * Document reload path. The runtime is held first; the document is bound to
     * the current catalog and its catalog revision must still match.
     */
    public synchronized Update reloadDocument(DimensionModeConfig.Config modes,
            HabitatJson.Document document) {
        if (!live()) {
            return new Update(false, -1L,
                    "Exact started server/thread unavailable");
        }
        // The previous bundle is retired before anything is parsed, so even a null or bad document
        // leaves nothing serving.
        hold();
        try {
            if (document == null) {
                return new Update(false, -1L,
                        "Missing habitat document; runtime held");
            }
            HabitatRegistry.CatalogSnapshot catalog =
                    binding.catalog().capture();
            // The document is bound to the catalog captured here, and its own catalog revision is
            // passed on so reloadPinned refuses if the catalog moved before its own capture.
            return reloadPinned(modes, document.forCatalog(catalog),
                    document.catalogRevision());
        } catch (IOException | RuntimeException invalid) {
            // Capture or binding failures become a refused update instead of propagating, and the
            // runtime stays held.
            hold();
            return new Update(false, -1L,
                    "Habitat document/catalog rejected; runtime held");
        }
    }

    /**
     * No expected catalog revision is pinned, so any READY catalog is accepted as long as it stays
     * unchanged through validation.
     */
    public synchronized Update reload(DimensionModeConfig.Config modes,
                                      HabitatRegistry.ConfigDto catalog) {
        return reloadPinned(modes, catalog, null);
    }

    private Update reloadPinned(DimensionModeConfig.Config modes,
            HabitatRegistry.ConfigDto catalog, Long expectedCatalogRevision) {
        if (!live()) {
            return new Update(false, -1L,
                    "Exact started server/thread unavailable");
        }
        // A missing config reports revision -1 to the slot. A null ticket means the slot refused
        // to begin.
        HabitatBundleSlot.Ticket ticket = slot.begin(
                modes == null ? -1L : modes.revision(),
                catalog == null ? -1L : catalog.revision());
        // Cleared as soon as a ticket opens, so readers never see the old bundle while candidates
        // are validated.
        active = null;
        if (ticket == null) {
            return new Update(false, -1L,
                    "Both config revisions must advance; runtime held");
        }
        // Drives the finally block: every early return or exception before publication holds the
        // slot and clears active.
        boolean published = false;
        try {
            HabitatRegistry.CatalogSnapshot captured =
                    binding.catalog().capture();
            if (captured.state() != HabitatRegistry.CatalogState.READY) {
                return new Update(false, -1L, "Existing catalog held");
            }
            if (expectedCatalogRevision != null
                    && captured.revision() != expectedCatalogRevision) {
                return new Update(false, -1L,
                        "Document catalog changed before candidate validation");
            }
            // A fresh mode authority is built for each attempt and fed the recorded start event
            // before the candidate modes are applied.
            ConfiguredModeAuthority configuredModes =
                    new ConfiguredModeAuthority(server, inputs.worldRoot(),
                            inputs.worldBinding(), inputs.modeDimensions());
            configuredModes.started(actualStarted);
            DimensionModeConfig.Reload modeReload =
                    configuredModes.apply(modes);
            if (modeReload.status()
                    != DimensionModeConfig.Status.ACCEPTED) {
                return new Update(false, -1L,
                        "Candidate mode config rejected/held");
            }
            HabitatRegistry registry =
                    new HabitatRegistry(binding.catalog(), inputs.habitatLimits());
            HabitatRegistry.Reload habitatReload =
                    registry.reload(catalog);
            if (habitatReload.verdict()
                    != HabitatRegistry.Verdict.ACCEPTED) {
                return new Update(false, -1L,
                        "Candidate habitat config rejected/held");
            }
            // Each habitat rule's modes must be exactly the singleton set of its dimension's whole
            // mode. A rule for a dimension mapped to X with modes {X, Y} is refused, as is any
            // rule whose dimension resolves to UNKNOWN.
            for (HabitatRegistry.Rule rule
                    : registry.snapshot().rules()) {
                EcologyPolicy.Mode whole = modeReload.active().resolve(rule.dimension());
                if (whole == EcologyPolicy.Mode.UNKNOWN
                        || !rule.modes().equals(Set.of(whole))) {
                    return new Update(false, -1L,
                            "Habitat rules must match explicit whole-dimension mode");
                }
            }
            // Final drift check. The runtime must still be live, the mode and habitat revisions
            // must equal those the ticket reserved, the habitat reload must have been built on the
            // captured catalog revision, and a fresh capture must still equal the snapshot.
            if (!live()
                    || configuredModes.revision()
                    != ticket.modeRevision()
                    || habitatReload.active().revision()
                    != ticket.habitatRevision()
                    || habitatReload.active().catalogRevision()
                    != captured.revision()
                    || !binding.catalog().capture()
                    .equals(captured)) {
                return new Update(false, -1L,
                        "Candidate catalog/config/lifetime drift");
            }
            // Fenced view: revision reports the ticket epoch only while this ticket is current and
            // the mode revision is unchanged, otherwise -1. resolve returns UNKNOWN once the
            // ticket is no longer current, so a kept reference stops answering after a hold or a
            // newer publish.
            MinecraftHabitatQuery.ModeAuthority bundleModes =
                    new MinecraftHabitatQuery.ModeAuthority() {
                @Override
                public long revision() {
                    return slot.current(ticket)
                            && configuredModes.revision()
                            == ticket.modeRevision()
                            ? ticket.epoch() : -1L;
                }
                @Override
                public EcologyPolicy.Mode resolve(ServerLevel level,
                                                  BlockPos pos) {
                    return slot.current(ticket)
                            ? configuredModes.resolve(level, pos)
                            : EcologyPolicy.Mode.UNKNOWN;
                }
            };
            MinecraftHabitatQuery query = new MinecraftHabitatQuery(server,
                    registry, bundleModes, inputs.queryPositions());
            query.started(actualStarted);
            Bundle bundle = new Bundle(ticket, query, captured,
                    bundleModes);
            // Publication can still be refused here, and the finally block then holds the runtime.
            if (!slot.publish(ticket)) {
                return new Update(false, -1L,
                        "Publication superseded or lifetime closed");
            }
            active = bundle;
            published = true;
            return new Update(true, ticket.epoch(),
                    "Coherent metadata bundle; gameplay remains separately gated");
        } catch (RuntimeException invalid) {
            return new Update(false, -1L,
                    "Candidate invalid; whole runtime held");
        } finally {
            if (!published) {
                slot.hold();
                active = null;
            }
        }
    }

    /**
     * Besides the bundle being active and its ticket current, the fenced revision must equal the
     * epoch, which also catches a changed configured mode revision.
     */
    private boolean
    modeBundleCurrent(Bundle bundle) {
        return live() && active == bundle && bundle != null
                && slot.current(bundle.ticket()) && bundle
                .fencedModeAuthority().revision()
                == bundle.ticket().epoch();
    }

    /**
     * Validates a resolved server batch against one mode epoch. Any position
     * with a different or unknown mode denies the whole batch.
     */
    public synchronized boolean positionsHaveMode(
            List<MinecraftHabitatQuery.Position> positions,
            EcologyPolicy.Mode required) {
        // Read once so every later check compares against the same bundle, even if a hold clears
        // active.
        Bundle bundle = active;
        try {
            if (required == null
                    || required == EcologyPolicy.Mode.UNKNOWN
                    || positions == null || positions.isEmpty()
                    || positions.size() > inputs.queryPositions()
                    || !modeBundleCurrent(bundle)) {
                return false;
            }
            // The copy shields the check from later changes to the caller's list. A null element
            // makes copyOf throw, which the catch turns into false, and the size is checked again
            // on the copy.
            List<MinecraftHabitatQuery.Position> snapshot =
                    List.copyOf(positions);
            if (snapshot.isEmpty()
                    || snapshot.size() > inputs.queryPositions()) {
                return false;
            }
            // Catalog drift retires the bundle, but only if it is still the active one.
            if (!catalogCurrent(bundle)) {
                if (active == bundle) {
                    hold();
                }
                return false;
            }
            if (!modeBundleCurrent(bundle)) {
                return false;
            }
            List<ServerLevel> pinnedLevels =
                    new ArrayList<>(snapshot.size());
            // First pass: each position must map to a level of this server with the same dimension
            // and an in-bounds block, resolve to the required mode, and still map to the same
            // level afterward. A batch whose third position lies in a dimension of another mode
            // returns false with no partial answer.
            for (MinecraftHabitatQuery.Position position : snapshot) {
                if (!modeBundleCurrent(bundle)) {
                    return false;
                }
                ServerLevel level =
                        server.getLevel(position.dimension());
                if (level == null
                        || level.getServer() != server
                        || !level.dimension()
                        .equals(position.dimension())
                        || !level.isInWorldBounds(position.block())) {
                    return false;
                }
                EcologyPolicy.Mode mode = bundle
                        .fencedModeAuthority().resolve(level,
                                position.block());
                if (mode != required) {
                    return false;
                }
                if (!modeBundleCurrent(bundle)
                        || server.getLevel(position.dimension()) != level) {
                    return false;
                }
                // Levels are kept by index so the second pass can confirm the same objects are
                // still mapped.
                pinnedLevels.add(level);
            }
            if (!catalogCurrent(bundle)) {
                if (active == bundle) {
                    hold();
                }
                return false;
            }
            if (!modeBundleCurrent(bundle)) {
                return false;
            }
            // Second pass after the final catalog check: every pinned level must still belong to
            // this server, still be the level for its dimension, and still hold the block in
            // bounds.
            for (int index = 0; index < snapshot.size(); ++index) {
                MinecraftHabitatQuery.Position position =
                        snapshot.get(index);
                ServerLevel level = pinnedLevels.get(index);
                if (level.getServer() != server
                        || server.getLevel(position.dimension()) != level
                        || !level.dimension().equals(position.dimension())
                        || !level.isInWorldBounds(position.block())) {
                    return false;
                }
            }
            return modeBundleCurrent(bundle);
        } catch (RuntimeException unavailable) {
            return false;
        }
    }

    /** Runs a batch query against the active bundle while its catalog stays current. */
    public synchronized Answer queryBatch(
            List<MinecraftHabitatQuery.Position> positions) {
        // Every refusal answers hold with epoch -1 and no metadata.
        Bundle bundle = active;
        if (!live() || bundle == null
                || !slot.current(bundle.ticket())) {
            return new Answer(true, -1L, null, "Runtime held");
        }
        // The catalog is checked before and after the query, and drift at either point holds the
        // runtime.
        if (!catalogCurrent(bundle)) {
            hold();
            return new Answer(true, -1L, null,
                    "Catalog changed; revalidation required");
        }
        MinecraftHabitatQuery.Answer meta =
                bundle.query().queryBatch(positions);
        // Rechecked after the query so an answer only carries the epoch of a bundle that is still
        // active and current.
        if (!live() || active != bundle
                || !slot.current(bundle.ticket())) {
            return new Answer(true, -1L, null,
                    "Bundle retired during query");
        }
        if (!catalogCurrent(bundle)) {
            hold();
            return new Answer(true, -1L, null,
                    "Catalog drift during query");
        }
        // The hold flag and reason come from the inner answer; the epoch comes from the ticket.
        return new Answer(meta.hold(), bundle.ticket().epoch(),
                meta, meta.reason());
    }


    /**
     * Empty when the runtime is not live, nothing is published, or the catalog has drifted; drift
     * also holds the runtime.
     */
    public synchronized Optional<Stamp> currentStamp() {
        Bundle bundle = active;
        if (!live() || bundle == null
                || !slot.current(bundle.ticket())) {
            return Optional.empty();
        }
        if (!catalogCurrent(bundle)) {
            if (active == bundle) {
                hold();
            }
            return Optional.empty();
        }
        // Rechecked after the catalog comparison so a stamp is only built from a bundle that is
        // still current.
        if (!live() || active != bundle
                || !slot.current(bundle.ticket())) {
            return Optional.empty();
        }
        return Optional.of(new Stamp(bundle.ticket().epoch(),
                bundle.ticket().modeRevision(),
                bundle.ticket().habitatRevision(),
                bundle.catalog().revision()));
    }

    /**
     * All four stamp fields must match the active bundle. Unlike currentStamp, the live catalog is
     * not recaptured here.
     */
    public synchronized boolean currentPublishedStamp(
            Stamp expected) {
        Bundle bundle = active;
        return expected != null && live() && bundle != null
                && slot.current(bundle.ticket())
                && expected.epoch() == bundle.ticket().epoch()
                && expected.modeRevision()
                        == bundle.ticket().modeRevision()
                && expected.habitatRevision()
                        == bundle.ticket().habitatRevision()
                && expected.catalogRevision()
                        == bundle.catalog().revision();
    }

    /**
     * Zero tells the caller its stamp is stale and no positions may be queried.
     */
    public synchronized int queryCapacity(Stamp expected) {
        return currentPublishedStamp(expected)
                ? inputs.queryPositions() : 0;
    }

    /**
     * The given epoch must be the active ticket's, and catalog drift holds the runtime before
     * returning false.
     */
    public synchronized boolean current(long epoch) {
        Bundle bundle = active;
        if (!live() || bundle == null
                || bundle.ticket().epoch() != epoch
                || !slot.current(bundle.ticket())) {
            return false;
        }
        if (!catalogCurrent(bundle)) {
            hold();
            return false;
        }
        return true;
    }

    /**
     * Checks that this runtime is bound to exactly the given server and catalog
     * source and is still live.
     */
    public synchronized boolean matches(MinecraftServer expected,
                                        HabitatRegistry.CatalogSource catalog) {
        // Server and catalog source are compared by identity, not equality.
        return expected != null && catalog != null && server == expected
                && binding.catalog() == catalog && live();
    }

    /**
     * A capture that throws counts as drift.
     */
    private boolean catalogCurrent(Bundle bundle) {
        try {
            return binding.catalog().capture()
                    .equals(bundle.catalog());
        } catch (RuntimeException changed) {
            return false;
        }
    }

    /**
     * Unlike close, this leaves the runtime open, so a later reload can publish again.
     */
    private void hold() {
        slot.hold();
        active = null;
    }

    public synchronized void stopping(ServerStoppingEvent event) {
        if (event.getServer() == server) {
            close();
        }
    }

    public synchronized void stopped(ServerStoppedEvent event) {
        if (event.getServer() == server) {
            close();
        }
    }

    public synchronized void abort() {
        close();
    }

    /**
     * Permanent: closed stays true, so live() refuses from now on, and the slot is closed as well.
     */
    private void close() {
        closed = true;
        slot.close();
        active = null;
        actualStarted = null;
    }
}
