/*
 * Confines one client session's hub effects to the thread that built it, turning a correlated
 * server membership reply into one dormant effect handle per Gate and emitting them each tick.
 * beginRequest stores a Pending before the packet is sent, replyFromNative accepts only the reply
 * matching that Pending and records an Observation, and tick, run after the vanilla emitters,
 * builds and emits the batch while the grant is fresh, the player is inside a HUB region and
 * resources are ready. The generation counter, the revision object and the resourceEpoch object
 * are replaced whenever state is dropped, so older tickets, pending requests and half-built
 * batches stop matching. Factory and emission failures suppress new batches for the same binding,
 * region and epoch until resources are marked ready again or a different grant arrives.
 */
package com.raldelor.hubvisuals.client;

import com.raldelor.hub.HubMembershipPayload;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.LongSupplier;

/** Session-owned client transaction boundary for the hub-only coordinator. */
public final class HubEffectSession implements AutoCloseable {
    /** Gates, each of which receives one dormant handle per activation. */
    public enum Gate {PVE_SEALED, FRONTIER_LOCKED_V106, TRAINER_LOCKED_V107,
        FALL_NORTH, FALL_EAST, FALL_SOUTH, FALL_WEST}

    /**
     * inactive() chooses among CLOSED, CLEANUP_PENDING, FACTORY_SUPPRESSED and OFF in that order
     * of precedence; WAITING_FOR_RESOURCES and NATIVE_PVE are set directly by tick, and ACTIVE
     * only by a committed batch.
     */
    public enum State {OFF, WAITING_FOR_RESOURCES, NATIVE_PVE, ACTIVE,
        FACTORY_SUPPRESSED, CLEANUP_PENDING, CLOSED}

    /**
     * Ties a request or grant to the native objects it was made for; the connection, level and
     * player are compared by reference and the id and dimension by equals.
     */
    public record Binding(Object connection, Object level, Object player, UUID playerId,
                          String dimension) {
        /**
         * All five parts must be non-null for a frame to count as current play.
         */
        private boolean valid() {
            return connection != null && level != null && player != null
                    && playerId != null && dimension != null;
        }

        /**
         * Reference comparison means a replaced connection, level or player object ends the grant
         * even when it looks the same.
         */
        private boolean same(Binding other) {
            return other != null && connection == other.connection && level == other.level
                    && player == other.player && Objects.equals(playerId, other.playerId)
                    && Objects.equals(dimension, other.dimension);
        }
    }

    /** Exact values and current render eligibility captured on the client thread. */
    public record Frame(Binding binding, double x, double y, double z, boolean playReady) {}

    /** Current activation authority; stale tickets never authorize any slot. */
    public static final class Ticket {
        /**
         * Copies of the session's epoch identity, generation and grant start at creation;
         * isCurrent compares each with the live value, so a retirement or invalidation makes the
         * ticket stale.
         */
        private final Object resourceEpoch;
        private final long generation;
        private final long start;

        private Ticket(Object resourceEpoch, long generation, long start) {
            this.resourceEpoch = resourceEpoch;
            this.generation = generation;
            this.start = start;
        }
    }

    /** A fully preconstructed handle. Emission may not instantiate or register cleanup. */
    public interface OwnedEffect {
        /**
         * Called once per tick for each handle in Gate order after isCurrent passes; an Exception
         * retires the whole batch.
         */
        void emit(Frame frame) throws Exception;

        /**
         * Called in reverse creation order; a handle whose close throws is kept in failedCleanup.
         */
        void close() throws Exception;
    }

    /**
     * The factory receives no producer. It must not grant, interact, or spawn authority; every
     * local failure closes the whole batch.
     */
    @FunctionalInterface
    public interface DormantFactory {
        /**
         * Called once per Gate in declaration order; a null result, or the same instance for two
         * gates, aborts the batch.
         */
        OwnedEffect create(Gate gate, Frame frame, Ticket ticket) throws Exception;
    }

    /** Receives factory, emission and cleanup failures; its own failures are recorded, not rethrown. */
    @FunctionalInterface
    public interface FailureReporter {
        void report(Failure failure);
    }

    /**
     * The operation is "factory", "emit" or "close", naming the step that failed.
     */
    public record Failure(String operation, Gate gate, Throwable cause) {}

    public record Snapshot(State state, String reason, int activeHandles,
                           int retainedCleanupHandles, boolean observationPresent,
                           boolean resourcesReady, boolean factorySuppressed, Failure lastFailure,
                           Throwable reporterFailure) {}

    /**
     * One second: a pending request, grant or ticket older than this, or with a start ahead of the
     * clock, is stale.
     */
    public static final long FRESH_NANOS = 1_000_000_000L;
    /**
     * New requests are started at most once per half second.
     */
    public static final long CADENCE_NANOS = 500_000_000L;

    /**
     * The start is the request's send time, not the reply's, so a grant expires one second after
     * its request was begun.
     */
    private record Observation(Binding binding, HubMembershipPayload.Context region,
                               long start) {}

    /**
     * The single request in flight; its generation copy lets a reply that arrives after an
     * invalidation be ignored.
     */
    private record Pending(long serial, Binding binding, long generation, long start) {}
    /**
     * Where the last factory or emission failure happened; a later grant matching all three parts
     * keeps the factory suppressed.
     */
    private record FailureScope(Binding binding, HubMembershipPayload.Context context,
                                Object resourceEpoch) {
        boolean matches(Binding candidate, HubMembershipPayload.Context candidateContext,
                        Object candidateResources) {
            return binding.same(candidate) && Objects.equals(context, candidateContext)
                    && resourceEpoch == candidateResources;
        }
    }

    private record Owned(Gate gate, OwnedEffect effect) {}

    /**
     * The constructing thread; checkThread rejects calls from every other thread.
     */
    private final Thread ownerThread = Thread.currentThread();
    private final DormantFactory factory;
    private final FailureReporter reporter;
    private final LongSupplier clock;

    private Observation observation;
    private Pending pending;
    /**
     * Incremented by invalidate, retireResources and close, so a Pending or Ticket captured
     * earlier no longer matches.
     */
    private long generation;
    /**
     * Starts at 1 and is reset to 1 only when a new connection replaces an exhausted one.
     */
    private long nextSerial = 1L;
    private long lastRequestStart;
    private boolean requested;
    /**
     * Connection whose serial space ran out; beginRequest refuses it until a different connection
     * appears.
     */
    private Object exhaustedConnection;
    private List<Owned> active = List.of();
    /**
     * Handles whose close threw, keyed by identity; while non-empty no batch is built, isCurrent
     * is false and the PVE theme is withheld.
     */
    private final IdentityHashMap<OwnedEffect, Owned> failedCleanup = new IdentityHashMap<>();
    private Ticket activeTicket;
    /**
     * A new identity object per resource retirement and per close, compared with == only.
     */
    private Object resourceEpoch = new Object();
    /**
     * Replaced on any change that could invalidate a batch under construction; createTransaction
     * abandons its batch when it changes between factory calls.
     */
    private Object revision = new Object();
    private boolean resourcesReady;
    private boolean factorySuppressed;
    private FailureScope failureScope;
    /**
     * Re-entrancy guards: while a batch is being created or closed, tick only replaces the
     * revision and permitsPveTheme returns false.
     */
    private boolean creating;
    private boolean closed;
    private int cleanupDepth;
    private State state = State.OFF;
    private String reason = "NO_OBSERVATION";
    private Failure lastFailure;
    private Throwable reporterFailure;

    public HubEffectSession(DormantFactory factory, FailureReporter reporter) {
        this(factory, reporter, System::nanoTime);
    }

    public HubEffectSession(DormantFactory factory, FailureReporter reporter, LongSupplier clock) {
        this.factory = Objects.requireNonNull(factory);
        this.reporter = Objects.requireNonNull(reporter);
        this.clock = Objects.requireNonNull(clock);
    }

    private void checkThread() {
        if (Thread.currentThread() != ownerThread) {
            throw new IllegalStateException("HubEffectSession requires its client owner thread");
        }
    }

    private boolean fresh(long start) {
        // Subtraction keeps the age correct across nanoTime wraparound. Example: start 100, clock
        // 1_000_000_099 gives age 999_999_999, still fresh; one nanosecond later the age equals
        // FRESH_NANOS and is stale.
        long age = clock.getAsLong() - start;
        return age >= 0L && age < FRESH_NANOS;
    }

    private void invalidate(String reason) {
        // Dropping the request and grant, bumping the generation and replacing the revision make
        // every outstanding Pending, Ticket and half-built batch stale before the active handles
        // are closed.
        pending = null;
        observation = null;
        generation++;
        revision = new Object();
        retireActive(reason);
    }

    /**
     * Client-thread-only precommit. A non-null receipt has been stored and may now be sent.
     * The session keeps no packet object or reference to the native payload.
     */
    public Long beginRequest(Frame frame) {
        checkThread();
        // Runs first so a stale pending request or grant is cleared before the checks below.
        beforeRender(frame);
        if (closed || !resourcesReady || !currentPlay(frame)) {
            return null;
        }
        // Only one request is in flight; a fresh one blocks, and a stale one is dropped.
        if (pending != null) {
            if (fresh(pending.start)) {
                return null;
            }
            pending = null;
        }

        // Example: a request at 0 blocks another at 400_000_000 but allows one at 500_000_000; a
        // negative difference, with the clock behind, does not block.
        long instant = clock.getAsLong();
        if (requested && instant - lastRequestStart >= 0L
                && instant - lastRequestStart < CADENCE_NANOS) {
            return null;
        }
        // A different connection clears the exhausted marker and restarts serials at 1.
        if (exhaustedConnection != null) {
            if (exhaustedConnection == frame.binding.connection()) {
                return null;
            }
            exhaustedConnection = null;
            nextSerial = 1L;
        }
        // Long.MAX_VALUE is never handed out; reaching it retires the connection and drops the
        // current grant and handles.
        if (nextSerial == Long.MAX_VALUE) {
            exhaustedConnection = frame.binding.connection();
            invalidate("SERIAL_SPACE_RETIRED");
            return null;
        }
        long serial = nextSerial++;
        requested = true;
        lastRequestStart = instant;
        // Stored before returning, so the reply can be correlated even when it arrives straight
        // after the send.
        pending = new Pending(serial, frame.binding, generation, instant);
        return serial;
    }

    /** Release capacity only when the same native send call proved that nothing was queued. */
    public void sendFailed(long serial) {
        checkThread();
        // Frees the slot so the next request need not wait for freshness to lapse; the cadence
        // time and serial counter are not rolled back, so the next request still waits
        // CADENCE_NANOS and uses a new serial.
        if (pending != null && pending.serial == serial) {
            pending = null;
        }
    }

    /** Consume only the server's bound player view of the current connection request. */
    public void replyFromNative(Binding connection, long serial, UUID replyPlayer,
                                HubMembershipPayload.Context value, Frame frame) {
        checkThread();
        if (closed || !currentPlay(frame)) {
            return;
        }
        // A reply for another connection is ignored without touching any state.
        if (connection == null || !connection.same(frame.binding)) {
            return;
        }
        // A null context on the current connection withdraws the grant even without a matching
        // pending request.
        if (value == null) {
            invalidate("CURRENT_CONNECTION_OFF");
            return;
        }
        // Serial, generation, binding and player id must all match; otherwise the reply is ignored
        // and the pending request kept.
        Pending expected = pending;
        if (expected == null || serial != expected.serial || expected.generation != generation
                || !expected.binding.same(connection)
                || !Objects.equals(replyPlayer, expected.binding.playerId())) {
            return;
        }
        // Consumed before the checks below, so a rejected reply still frees the slot for a new
        // request.
        pending = null;
        if (!fresh(expected.start) || !value.contains(frame.binding.dimension(),
                frame.x, frame.y, frame.z)) {
            invalidate("EXPIRED_OR_OUTSIDE_REPLY");
            return;
        }
        observation = new Observation(expected.binding, value, expected.start);
        revision = new Object();
        // Suppression survives only when the grant matches the failure scope exactly; any other
        // grant clears the scope and allows the factory again.
        factorySuppressed = failureScope != null
                && failureScope.matches(expected.binding, value, resourceEpoch);
        if (!factorySuppressed) {
            failureScope = null;
        }
        // Each accepted grant closes the current batch, so the next tick builds a new one whose
        // ticket carries the new start.
        retireActive("FRESH_CORRELATED_GRANT");
    }

    /** May run before PlayReady. It only expires stale work and is never cadence authority. */
    public void beforeRender(Frame frame) {
        checkThread();
        if (closed) {
            return;
        }
        if (!currentPlay(frame)) {
            invalidate("NO_CURRENT_PLAY");
            return;
        }
        // A pending request for another binding, or a stale one, is dropped without bumping the
        // generation.
        if (pending != null && (!pending.binding.same(frame.binding) || !fresh(pending.start))) {
            pending = null;
        }
        // An expired grant, a replaced binding or leaving the region drops everything through
        // invalidate.
        if (observation != null && (!observation.binding.same(frame.binding)
                || !fresh(observation.start) || !inside(frame))) {
            invalidate("EXPIRED_EXIT_OR_REPLACEMENT");
        }
    }

    /**
     * PVE-only query for GUI accents. It creates no handles, and factory suppression cannot make
     * it return false.
     */
    public boolean permitsPveTheme(Frame frame) {
        checkThread();
        beforeRender(frame);
        // False while any HUB handle exists or is retained, during creation or cleanup, or without
        // ready resources; factorySuppressed is not checked.
        if (closed || creating || cleanupDepth != 0 || !resourcesReady || !failedCleanup.isEmpty()
                || !active.isEmpty() || activeTicket != null || !currentPlay(frame)) {
            return false;
        }
        Observation current = observation;
        return current != null && current.region.kind() == HubMembershipPayload.Kind.PVE
                && current.binding.same(frame.binding()) && fresh(current.start)
                && current.region.contains(frame.binding().dimension(), frame.x(), frame.y(),
                frame.z());
    }

    /** Identity of the current resource generation; it never implies readiness. */
    public Object resourceEpoch() {
        checkThread();
        return resourceEpoch;
    }

    /** Close dormant handles and start a new resource epoch before models are torn down. */
    public Object retireResources() {
        checkThread();
        if (closed) {
            return resourceEpoch;
        }
        // Unlike invalidate, also clears readiness; the returned epoch is the one
        // markResourcesReady must later receive.
        Object retired = new Object();
        resourceEpoch = retired;
        revision = new Object();
        resourcesReady = false;
        pending = null;
        observation = null;
        generation++;
        retireActive("RESOURCE_RETIREMENT");
        return retired;
    }

    /** Clears factory suppression once the expected epoch's resources are ready. */
    public boolean markResourcesReady(Object expectedResources) {
        checkThread();
        // Accepts only the current epoch and only once per epoch; an older epoch or a repeat
        // returns false.
        if (closed || expectedResources != resourceEpoch || resourcesReady) {
            return false;
        }
        resourcesReady = true;
        // Readiness clears the failure scope and suppression, so the factory is tried again on the
        // next HUB tick.
        failureScope = null;
        factorySuppressed = false;
        revision = new Object();
        inactive("CURRENT_RESOURCES_AWAITING_TICK");
        return true;
    }

    /**
     * Call after the current game tick's vanilla emitters. Failed cleanup is retained here, not
     * retried.
     */
    public void tick(Frame frame) {
        checkThread();
        if (closed) {
            return;
        }
        beforeRender(frame);
        // A tick re-entered from a factory or close call only replaces the revision, which makes
        // the outer createTransaction abandon its batch.
        if (creating || cleanupDepth != 0) {
            revision = new Object();
            return;
        }
        if (!currentPlay(frame)) {
            observation = null;
            revision = new Object();
            retireActive("NO_CURRENT_PLAY_SESSION");
            return;
        }
        if (observation == null) {
            retireActive("NO_OBSERVATION");
            return;
        }
        if (!observation.binding.same(frame.binding())) {
            observation = null;
            revision = new Object();
            retireActive("NATIVE_OBJECT_REPLACEMENT");
            return;
        }
        // Leaving the region drops the grant too, so a fresh request and reply are needed to
        // resume.
        if (!inside(frame)) {
            invalidate("OUTSIDE_REGION");
            return;
        }
        // WAITING_FOR_RESOURCES is set only when no failed cleanup is retained; otherwise inactive
        // has already chosen CLEANUP_PENDING.
        if (!resourcesReady) {
            retireActive("RESOURCES_NOT_READY");
            if (failedCleanup.isEmpty()) {
                state = State.WAITING_FOR_RESOURCES;
            }
            return;
        }
        // Retained failed closes block a new batch until retryFailedCleanup empties them.
        if (!failedCleanup.isEmpty()) {
            inactive("FAILED_CLEANUP_RETAINED");
            return;
        }
        // PVE regions get no handles; their accents come from permitsPveTheme.
        if (observation.region.kind() == HubMembershipPayload.Kind.PVE) {
            retireActive("PVE_GUI_ACCENTS_SEPARATE");
            if (failedCleanup.isEmpty()) {
                state = State.NATIVE_PVE;
            }
            return;
        }
        // A batch is built only when none exists, and not while the factory is suppressed.
        if (active.isEmpty()) {
            if (factorySuppressed) {
                inactive("FACTORY_RETRY_SUPPRESSED");
                return;
            }
            createTransaction(frame);
        }
        // The ticket is read once, and isCurrent is checked before each emit, so an emit that
        // retires or invalidates the batch stops the rest; iterating a copy keeps that retirement
        // from disturbing the loop. A failed creation leaves the list empty and nothing is
        // emitted.
        Ticket expectedTicket = activeTicket;
        for (Owned owned : List.copyOf(active)) {
            if (!isCurrent(expectedTicket, frame)) {
                return;
            }
            try {
                owned.effect.emit(frame);
            } catch (Exception exception) {
                suppressFactoryFailure(frame);
                retireActive("EMISSION_FAILED");
                report(new Failure("emit", owned.gate, exception));
                return;
            } catch (Error error) {
                suppressFactoryFailure(frame);
                retireActive("EMISSION_ERROR");
                report(new Failure("emit", owned.gate, error));
                throw error;
            }
        }
    }

    private boolean currentPlay(Frame frame) {
        // NaN or infinite coordinates make the frame not current.
        return frame != null && frame.playReady() && frame.binding() != null
                && frame.binding().valid() && Double.isFinite(frame.x())
                && Double.isFinite(frame.y()) && Double.isFinite(frame.z());
    }

    private boolean inside(Frame frame) {
        return observation != null && observation.region.contains(frame.binding().dimension(),
                frame.x(), frame.y(), frame.z());
    }

    /**
     * Only HUB regions qualify; PVE grants never make a batch eligible.
     */
    private boolean eligible(Frame frame) {
        return !closed && resourcesReady && currentPlay(frame) && observation != null
                && observation.region.kind() == HubMembershipPayload.Kind.HUB
                && fresh(observation.start) && observation.binding.same(frame.binding())
                && inside(frame);
    }

    /** A coordinate-using forwarder must pass its live packet values, not recapture the player. */
    public boolean isCurrent(Ticket ticket, Frame frame) {
        checkThread();
        // Requires a complete batch with one handle per Gate and no retained failed closes.
        return ticket != null && ticket == activeTicket && ticket.resourceEpoch == resourceEpoch
                && ticket.generation == generation && fresh(ticket.start)
                && active.size() == Gate.values().length && failedCleanup.isEmpty()
                && eligible(frame);
    }

    /** Checks the ticket and that the given position lies in the observed region. */
    public boolean admitsPosition(Ticket ticket, Frame frame, double x, double y, double z) {
        checkThread();
        // isCurrent ensures the observation is non-null before it is dereferenced here.
        return isCurrent(ticket, frame) && observation.region.contains(frame.binding().dimension(),
                x, y, z);
    }

    private void createTransaction(Frame frame) {
        Object startRevision = revision;
        // The ticket's start is the grant's start, so it expires together with the grant.
        Ticket ticket = new Ticket(resourceEpoch, generation, observation.start);
        ArrayList<Owned> batch = new ArrayList<>(3);
        IdentityHashMap<OwnedEffect, Boolean> fresh = new IdentityHashMap<>();
        Gate currentGate = null;
        boolean committed = false;
        creating = true;
        // Set before the factory runs, so a batch abandoned mid-way leaves the factory suppressed
        // until a new grant or resource readiness clears it.
        factorySuppressed = true;
        try {
            for (Gate gate : Gate.values()) {
                currentGate = gate;
                OwnedEffect effect = Objects.requireNonNull(factory.create(gate, frame, ticket),
                        "Dormant handle");
                // Identity map detects the same handle instance returned for two gates.
                if (fresh.put(effect, Boolean.TRUE) != null) {
                    throw new IllegalStateException(
                            "Factory returned a shared handle for multiple gates");
                }
                batch.add(new Owned(gate, effect));
                // Any invalidation, retirement, new grant or re-entrant tick during a factory
                // call, or lost eligibility, abandons the batch; the finally block closes what was
                // already created.
                if (startRevision != revision || !eligible(frame)) {
                    return;
                }
            }
            active = List.copyOf(batch);
            activeTicket = ticket;
            factorySuppressed = false;
            state = State.ACTIVE;
            reason = "THREE_DORMANT_HANDLES_COMMITTED";
            committed = true;
        } catch (Exception exception) {
            // The reported gate is the one whose creation or duplicate check failed.
            suppressFactoryFailure(frame);
            report(new Failure("factory", currentGate, exception));
        } catch (Error error) {
            suppressFactoryFailure(frame);
            report(new Failure("factory", currentGate, error));
            throw error;
        } finally {
            creating = false;
            // Closes the partial batch in reverse order and records the inactive reason on every
            // uncommitted exit.
            if (!committed) {
                closeBatch(batch);
                inactive("ACTIVATION_FAILED_OR_RETIRED");
            }
        }
    }

    private void suppressFactoryFailure(Frame frame) {
        factorySuppressed = true;
        Observation current = observation;
        // The scope is recorded only when the grant belongs to the frame's binding; otherwise only
        // the flag is set, and the next grant clears it.
        if (current != null && frame != null && frame.binding() != null
                && current.binding.same(frame.binding())) {
            failureScope = new FailureScope(current.binding, current.region, resourceEpoch);
        }
    }

    private void retireActive(String reason) {
        // The list and ticket are cleared before closing, so re-entrant calls see no active batch.
        List<Owned> retired = active;
        active = List.of();
        activeTicket = null;
        closeBatch(retired);
        inactive(reason);
    }

    private void closeBatch(List<Owned> batch) {
        // Every Throwable, Error included, is caught per handle, so one failed close does not skip
        // the remaining handles.
        cleanupDepth++;
        try {
            for (int i = batch.size() - 1; i >= 0; i--) {
                Owned owned = batch.get(i);
                try {
                    owned.effect.close();
                } catch (Throwable throwable) {
                    failedCleanup.put(owned.effect, owned);
                    report(new Failure("close", owned.gate, throwable));
                }
            }
        } finally {
            cleanupDepth--;
        }
    }

    /** Explicit diagnostic retry; tick() deliberately does not call this while failures persist. */
    public int retryFailedCleanup() {
        checkThread();
        // Refuses to run while a batch is being created or closed.
        if (creating || cleanupDepth != 0) {
            throw new IllegalStateException("Cleanup already in progress");
        }
        if (failedCleanup.isEmpty()) {
            return 0;
        }
        // Cleared first; closeBatch re-adds the handles that fail again, and their count is
        // returned.
        ArrayList<Owned> remaining = new ArrayList<>(failedCleanup.values());
        failedCleanup.clear();
        closeBatch(remaining);
        inactive("EXPLICIT_CLEANUP_RETRY");
        return failedCleanup.size();
    }

    private void inactive(String newReason) {
        reason = newReason;
        state = closed ? State.CLOSED
                : !failedCleanup.isEmpty() ? State.CLEANUP_PENDING
                : factorySuppressed ? State.FACTORY_SUPPRESSED : State.OFF;
    }

    private void report(Failure failure) {
        // Only the latest failure is kept; a throwing reporter is recorded in reporterFailure and
        // never rethrown.
        lastFailure = failure;
        try {
            reporter.report(failure);
        } catch (Throwable throwable) {
            reporterFailure = throwable;
        }
    }

    public void disconnect() {
        checkThread();
        if (!closed) {
            invalidate("DISCONNECTED");
        }
    }

    @Override
    public void close() {
        checkThread();
        if (closed) {
            return;
        }
        // Set first, so the final retireActive yields CLOSED; later calls return at once.
        closed = true;
        failureScope = null;
        pending = null;
        generation++;
        observation = null;
        resourcesReady = false;
        resourceEpoch = new Object();
        revision = new Object();
        retireActive("CLOSED");
    }

    public Snapshot snapshot() {
        checkThread();
        return new Snapshot(state, reason, active.size(), failedCleanup.size(), observation != null,
                resourcesReady, factorySuppressed, lastFailure, reporterFailure);
    }
}
