/*
 * Runs each actor's PvE travel as a bounded transaction: open issues a token lease at a gate,
 * choose spends that lease and creates a job, and tick advances every job by one step until finish
 * ends it. A step re-checks the session, spawn and base, starts or polls a chunk admission, checks
 * the landing, then makes the one Port.move call. The offers, jobs and nextOpen maps are all keyed
 * by actor UUID, so each actor has at most one of each. When an admission fails to close, held
 * latches true, and from then on open, choose and every running job stop.
 */
package com.raldelor.hub.pve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.random.RandomGenerator;

/** Bounded asynchronous PvE travel transaction with a Hub adapter port. */
public final class PveTravelAsync {
    /**
     * PENDING makes the job wait for the next tick, FAILED releases the admission, and READY moves
     * on to the landing checks.
     */
    public enum LoadState { PENDING, READY, FAILED }

    /** Loading admission held until closed. */
    public interface Admission extends AutoCloseable {
        /**
         * A negative count, or a count above the chunk budget still left, ends the job with
         * LOAD_FAILED.
         */
        int chunks();
        LoadState poll();
        /**
         * Called at most once per admission, through release; if it throws, the admission goes to
         * failedCleanup and held latches.
         */
        @Override void close();
    }

    public interface Port {
        /** Whether the session is still the live one. */
        boolean current(PveTravel.Session s);

        /** Whether the session is at the given gate. */
        boolean atGate(PveTravel.Session s, PveTravel.Point p);

        /**
         * open keeps this only if baseValid passes, and choose and step compare it by equals with
         * the leased base to detect a change.
         */
        Optional<PveTravel.Base> ownedBase(PveTravel.Session s);

        /** Centre of the random travel circle. */
        PveTravel.Point spawn(PveTravel.Session s);

        /** Starts loading around a block column within the given chunk and tick budgets. */
        Admission admit(PveTravel.Session s, int x, int z,
                        int maxChunks, int maxTicks);

        /**
         * For RANDOM the returned point must keep the requested x and z and lie inside the circle
         * and the policy Y range, or the candidate is dropped and the next tick retries.
         */
        Optional<PveTravel.Point> surface(PveTravel.Session s, int x, int z);

        /** Whether a landing candidate is safe. */
        boolean safe(PveTravel.Session s, PveTravel.Point candidate,
                     PveTravel.Choice choice, PveTravel.Circle checkedArea);

        /** Moves the player; stillValid reports whether the time window is still open. */
        PveTravel.Status move(PveTravel.Session s, PveTravel.Point target,
                              PveTravel.Choice choice, PveTravel.Base base,
                              PveTravel.Point origin, PveTravel.Circle area,
                              BooleanSupplier stillValid);

        /**
         * Receives the result of finish when notifyPort is true; a CANCEL through choose, retire
         * and clear never reach it.
         */
        void finished(PveTravel.Session s, UUID token, PveTravel.Status status);

        /** Reports an internal failure. */
        void failure(PveTravel.Session s, RuntimeException e);
    }

    public record Offer(UUID token, boolean baseAvailable, int lifetimeTicks) {}
    /**
     * offer is null whenever status is not READY.
     */
    public record Open(PveTravel.Status status, Offer offer) {}

    /**
     * Mirrors each condition that open tests, without changing any state.
     */
    record OpenSnapshot(boolean held, int failedCleanup, boolean actorJob,
                        long serverTick, Long nextOpenTick, boolean reopenPending,
                        boolean offerPresent, Long offerIssuedTick, Long offerAgeTicks,
                        boolean offerSameSession, boolean offerSameGate,
                        boolean offerWithinLifetime, int lifetimeTicks) {}

    /**
     * issued is the session tick at open; base is null when the actor had no valid owned base
     * then.
     */
    private record Lease(PveTravel.Session s, PveTravel.Point gate, long issued,
                         UUID token, PveTravel.Base base) {}

    /**
     * began is the session tick and nanos the clock reading taken at choose; attempts and chunks
     * accumulate over candidates, and admission is non-null only while loading.
     */
    private static final class Job {
        final Lease offer; final PveTravel.Choice choice; final PveTravel.Circle circle;
        final PveTravel.Point spawn; final long began; final long nanos;
        int attempts; int chunks; int x; int z; Admission admission;
        Job(Lease offer, PveTravel.Choice choice, PveTravel.Circle circle,
            PveTravel.Point spawn, long began, long nanos) {
            this.offer=offer; this.choice=choice; this.circle=circle; this.spawn=spawn;
            this.began=began; this.nanos=nanos;
        }
    }

    private final PveTravel.Policy policy;
    private final Port port;
    private final Supplier<UUID> tokens;
    private final RandomGenerator random;
    private final LongSupplier nanos;

    private final Map<UUID, Lease> offers = new HashMap<>();
    private final Map<UUID, Job> jobs = new HashMap<>();
    /**
     * Earliest tick at which the actor may open again; tick purges an entry once that tick is
     * reached.
     */
    private final Map<UUID, Long> nextOpen = new HashMap<>();
    private final List<Admission> failedCleanup = new ArrayList<>();
    /**
     * Only ever set to true here; while set, open answers UNAVAILABLE, choose answers STALE unless
     * it is cancelling a running job, and each step ends its job with CLEANUP_FAILED.
     */
    private boolean held;

    public PveTravelAsync(PveTravel.Policy policy, Port port, Supplier<UUID> tokens,
                          RandomGenerator random, LongSupplier nanos) {
        this.policy = Objects.requireNonNull(policy);
        this.port = Objects.requireNonNull(port);
        this.tokens = Objects.requireNonNull(tokens);
        this.random = Objects.requireNonNull(random);
        this.nanos = Objects.requireNonNull(nanos);
    }

    /**
     * The stored session must match the current one by reference and must still be live and at the
     * leased gate.
     */
    private boolean valid(Lease lease, PveTravel.Session current) {
        return lease.s.same(current) && port.current(current)
                && port.atGate(current, lease.gate);
    }

    /**
     * A null base, another actor's base, or a landing outside the policy dimension all fail.
     */
    private boolean baseValid(PveTravel.Session s, PveTravel.Base b) {
        return b != null && b.owner().equals(s.actor())
                && b.landing().dimension().equals(policy.targetDimension());
    }

    /** Side-effect-free diagnostics for {@link #open}. */
    OpenSnapshot openSnapshot(PveTravel.Session session, PveTravel.Point gate) {
        long now = session.tick();
        Long nextOpenTick = nextOpen.get(session.actor());
        Lease lease = offers.get(session.actor());
        Long offerIssuedTick = lease == null ? null : lease.issued;
        Long offerAgeTicks = lease == null ? null : now - lease.issued;
        return new OpenSnapshot(held, failedCleanup.size(), jobs.containsKey(session.actor()),
                now, nextOpenTick, nextOpenTick != null && now < nextOpenTick,
                lease != null, offerIssuedTick, offerAgeTicks,
                lease != null && lease.s.same(session),
                lease != null && lease.gate.equals(gate),
                lease != null && now >= lease.issued
                        && (now - lease.issued) < policy.lifetimeTicks(),
                policy.lifetimeTicks());
    }

    /** Issues an offer token at the gate, re-checking the session after reading the owned base. */
    public Open open(PveTravel.Session s, PveTravel.Point gate) {
        if (held || !port.current(s) || !port.atGate(s, gate)) {
            return new Open(PveTravel.Status.UNAVAILABLE, null);
        }
        // An actor with no nextOpen entry gets Long.MIN_VALUE, so the delay never blocks it.
        if (jobs.containsKey(s.actor())
                || s.tick() < nextOpen.getOrDefault(s.actor(), Long.MIN_VALUE)) {
            return new Open(PveTravel.Status.BUSY, null);
        }

        // A live offer answers BUSY, so a second open cannot mint another token; an expired one is
        // overwritten. With lifetime 100 and issue tick 50, tick 149 gives BUSY and tick 150
        // replaces it.
        Lease existing = offers.get(s.actor());
        if (existing != null && valid(existing, s)
                && s.tick() >= existing.issued
                && (s.tick() - existing.issued) < policy.lifetimeTicks()) {
            return new Open(PveTravel.Status.BUSY, null);
        }

        // The session is checked again after this port read, so a player who leaves during the
        // lookup gets no offer.
        var base = port.ownedBase(s).filter(b -> baseValid(s, b)).orElse(null);
        if (!port.current(s) || !port.atGate(s, gate)) {
            return new Open(PveTravel.Status.UNAVAILABLE, null);
        }
        UUID token = Objects.requireNonNull(tokens.get());
        // Replacing the lease makes any older token fail in choose with STALE.
        offers.put(s.actor(), new Lease(s, gate, s.tick(), token, base));
        // With reopenTicks 20 and issue tick 100, open gives BUSY until tick 120.
        nextOpen.put(s.actor(), s.tick() + policy.reopenTicks());
        return new Open(PveTravel.Status.READY,
                new Offer(token, base != null, policy.lifetimeTicks()));
    }

    /**
     * A repeated choose on the running job's token is handled first: CANCEL ends the job silently
     * and the same choice returns LOADING again; anything else falls through and gets STALE,
     * because the offer was removed.
     */
    public PveTravel.Status choose(PveTravel.Session s, UUID token, PveTravel.Choice choice) {
        Job running = jobs.get(s.actor());
        if (running != null && running.offer.token.equals(token)) {
            // Cancelling needs only the same session, not the gate or a live connection.
            if (running.offer.s.same(s) && choice == PveTravel.Choice.CANCEL) {
                return finish(s.actor(), PveTravel.Status.CANCELLED, false);
            }
            if (valid(running.offer, s) && choice == running.choice) {
                return PveTravel.Status.LOADING;
            }
        }

        Lease lease = offers.get(s.actor());
        if (held || lease == null || choice == null || !lease.token.equals(token)
                || !valid(lease, s) || s.tick() < lease.issued
                || (s.tick() - lease.issued) >= policy.lifetimeTicks()) {
            return PveTravel.Status.STALE;
        }
        // The offer is spent before the checks that follow, so BUSY, BASE_CHANGED or UNAVAILABLE
        // still use up the token and the player must open again.
        offers.remove(s.actor());
        if (choice == PveTravel.Choice.CANCEL) return PveTravel.Status.CANCELLED;
        // maxConcurrent counts the jobs of all actors together.
        if (jobs.size() >= policy.maxConcurrent()) return PveTravel.Status.BUSY;
        // A null leased base, meaning none was valid at open, always gives BASE_CHANGED.
        if (choice == PveTravel.Choice.OWNED_BASE
                && (!baseValid(s, lease.base)
                || !lease.base.equals(port.ownedBase(s).orElse(null)))) {
            return PveTravel.Status.BASE_CHANGED;
        }

        PveTravel.Point spawn = port.spawn(s);
        if (spawn == null || !spawn.dimension().equals(policy.targetDimension())) {
            return PveTravel.Status.UNAVAILABLE;
        }
        // The Circle constructor throws IllegalArgumentException out of choose when the spawn x or
        // z plus the radius is more than 30,000,000 from zero.
        PveTravel.Circle circle = new PveTravel.Circle(spawn.x(), spawn.z(), policy.radius());
        // began and the nanos reading start the tick and wall budgets that timeWindow checks.
        jobs.put(s.actor(), new Job(lease, choice, circle, spawn, s.tick(), nanos.getAsLong()));
        return PveTravel.Status.LOADING;
    }

    /** Expires offers and reopen delays, then advances each job by one step. */
    public void tick(long now) {
        // Drops expired offers and, by passing the stored session as the current one, offers whose
        // player is no longer live or at the gate.
        offers.values().removeIf(lease -> now < lease.issued
                || (now - lease.issued) >= policy.lifetimeTicks()
                || !valid(lease, lease.s));
        nextOpen.entrySet().removeIf(entry -> now >= entry.getValue());
        // The keys are copied because step and finish remove jobs while the loop runs.
        for (UUID actor : new ArrayList<>(jobs.keySet())) {
            Job job = jobs.get(actor);
            if (job == null) continue;
            try {
                step(actor, job, now);
            } catch (RuntimeException failure) {
                try {
                    port.failure(job.offer.s, failure);
                } catch (RuntimeException recorder) {
                    // A throwing reporter is suppressed so finish still runs.
                    failure.addSuppressed(recorder);
                }
                // The exception may come after move has changed the world, so the result is
                // COMMIT_UNCONFIRMED and not a failure status.
                finish(actor, PveTravel.Status.COMMIT_UNCONFIRMED, true);
            }
        }
    }

    /**
     * Each tick re-checks held, the session, the spawn, the base and the time window before any
     * new admission or poll.
     */
    private void step(UUID actor, Job job, long now) {
        if (held) {
            finish(actor, PveTravel.Status.CLEANUP_FAILED, true);
            return;
        }
        PveTravel.Session s = job.offer.s;
        // A spawn that has moved makes the job's circle stale.
        if (!valid(job.offer, s) || !Objects.equals(job.spawn, port.spawn(s))) {
            finish(actor, PveTravel.Status.STALE, true);
            return;
        }
        if (job.choice == PveTravel.Choice.OWNED_BASE
                && !job.offer.base.equals(port.ownedBase(s).orElse(null))) {
            finish(actor, PveTravel.Status.BASE_CHANGED, true);
            return;
        }
        if (!timeWindow(job, now)) {
            finish(actor, PveTravel.Status.TIMED_OUT, true);
            return;
        }

        if (job.admission == null) {
            // OWNED_BASE gets one attempt and RANDOM gets policy.attempts, both also capped by the
            // total chunk budget.
            int maxAttempts = job.choice == PveTravel.Choice.OWNED_BASE ? 1 : policy.attempts();
            if (job.attempts >= maxAttempts
                    || job.chunks >= policy.maxChunkAdmissions()) {
                finish(actor, PveTravel.Status.NO_SAFE_DESTINATION, true);
                return;
            }
            job.attempts++;
            if (job.choice == PveTravel.Choice.OWNED_BASE) {
                job.x = job.offer.base.landing().x();
                job.z = job.offer.base.landing().z();
            } else {
                double angle = random.nextDouble() * Math.PI * 2D;
                // The square root spreads points evenly over the disc's area: radius 100 with a
                // draw of 0.25 gives distance 50.
                double distance = Math.sqrt(random.nextDouble()) * job.circle.radius();
                job.x = job.circle.x() + (int) Math.rint(Math.cos(angle) * distance);
                job.z = job.circle.z() + (int) Math.rint(Math.sin(angle) * distance);
                // Rounding can push a point just outside: radius 1, angle 45 degrees and distance
                // 1 round to (1, 1), and 1+1 > 1. The attempt still counts, and the next tick
                // retries.
                if (!job.circle.contains(job.x, job.z)) return;
            }
            // Only the remaining budget is offered: with maxChunkAdmissions 64 and 40 already
            // used, the cap is 24.
            job.admission = Objects.requireNonNull(port.admit(s, job.x, job.z,
                    policy.maxChunkAdmissions() - job.chunks, policy.loadTicks()));
            int admitted = job.admission.chunks();
            if (admitted < 0 || admitted > policy.maxChunkAdmissions() - job.chunks) {
                finish(actor, PveTravel.Status.LOAD_FAILED, true);
                return;
            }
            job.chunks += admitted;
        }

        LoadState load = job.admission.poll();
        if (load == LoadState.PENDING) return;
        if (load == LoadState.FAILED) {
            if (!release(job)) {
                finish(actor, PveTravel.Status.CLEANUP_FAILED, true);
                return;
            }
            // RANDOM keeps the job, and the next tick admits a new candidate; OWNED_BASE ends.
            if (job.choice == PveTravel.Choice.OWNED_BASE) {
                finish(actor, PveTravel.Status.LOAD_FAILED, true);
            }
            return;
        }

        // The base landing is used as stored, while RANDOM asks the port for the surface of the
        // chosen column.
        PveTravel.Point surface = job.choice == PveTravel.Choice.OWNED_BASE
                ? job.offer.base.landing()
                : port.surface(s, job.x, job.z).orElse(null);
        boolean ready = surface != null && surface.dimension().equals(policy.targetDimension())
                && (job.choice == PveTravel.Choice.OWNED_BASE
                || (surface.x() == job.x && surface.z() == job.z
                && job.circle.contains(job.x, job.z)
                && surface.y() >= policy.minY() && surface.y() <= policy.maxY()));
        // An unsafe or out-of-range candidate is released; RANDOM retries and OWNED_BASE ends as
        // DENIED.
        if (!ready || !port.safe(s, surface, job.choice, job.circle)) {
            if (!release(job)) {
                finish(actor, PveTravel.Status.CLEANUP_FAILED, true);
                return;
            }
            if (job.choice == PveTravel.Choice.OWNED_BASE) {
                finish(actor, PveTravel.Status.DENIED, true);
            }
            return;
        }
        // The surface and safe calls run on the port, so the session, base and time are checked
        // again just before moving.
        if (!valid(job.offer, s)) {
            finish(actor, PveTravel.Status.STALE, true);
            return;
        }
        if (job.choice == PveTravel.Choice.OWNED_BASE
                && !job.offer.base.equals(port.ownedBase(s).orElse(null))) {
            finish(actor, PveTravel.Status.BASE_CHANGED, true);
            return;
        }
        if (!timeWindow(job, now)) {
            finish(actor, PveTravel.Status.TIMED_OUT, true);
            return;
        }

        // now is fixed inside stillValid, so during the move only the wall-clock budget can close
        // the window.
        PveTravel.Status moved = port.move(s, surface, job.choice, job.offer.base,
                job.offer.gate, job.circle, () -> timeWindow(job, now));
        if (!Set.of(PveTravel.Status.MOVED, PveTravel.Status.DENIED,
                PveTravel.Status.TIMED_OUT, PveTravel.Status.COMMIT_UNCONFIRMED).contains(moved)) {
            moved = PveTravel.Status.COMMIT_UNCONFIRMED;
        }
        // finish also releases the admission once the move is done.
        finish(actor, moved, true);
    }

    /**
     * With loadTicks 200 and began 1000, tick 1199 passes and 1200 fails; an elapsed time below
     * zero also fails. With wallMillis 5000, 4,999,999,999 ns is 4999 ms and passes.
     */
    private boolean timeWindow(Job job, long now) {
        long elapsed = nanos.getAsLong() - job.nanos;
        return now >= job.began && (now - job.began) < policy.loadTicks()
                && elapsed >= 0L && (elapsed / 1_000_000L) < policy.wallMillis();
    }

    /**
     * The field is cleared before close, so a later release never closes the same admission twice.
     */
    private boolean release(Job job) {
        if (job.admission == null) return true;
        Admission admission = job.admission;
        job.admission = null;
        try {
            admission.close();
            return true;
        } catch (RuntimeException failure) {
            failedCleanup.add(admission);
            held = true;
            try {
                port.failure(job.offer.s, failure);
            } catch (RuntimeException reporter) {
                failure.addSuppressed(reporter);
            }
            return false;
        }
    }

    /**
     * The job is removed first; if releasing its admission fails, CLEANUP_FAILED replaces the
     * given status. With no job, the status comes back unchanged and nothing is reported.
     */
    private PveTravel.Status finish(UUID actor, PveTravel.Status status, boolean notifyPort) {
        Job job = jobs.remove(actor);
        if (job == null) return status;
        PveTravel.Status result = release(job) ? status : PveTravel.Status.CLEANUP_FAILED;
        if (notifyPort) port.finished(job.offer.s, job.offer.token, result);
        return result;
    }

    /** Removes the actor's offer, reopen delay and job without reporting a completed transition. */
    public void retire(UUID actor) {
        offers.remove(actor);
        nextOpen.remove(actor);
        // notifyPort is false, so the port is not told of the cancellation.
        finish(actor, PveTravel.Status.CANCELLED, false);
    }

    /** Cancels all offers and jobs without reporting them. */
    public void clear() {
        offers.clear();
        nextOpen.clear();
        for (UUID actor : new ArrayList<>(jobs.keySet())) {
            finish(actor, PveTravel.Status.CANCELLED, false);
        }
    }

    public boolean cleanupHeld() { return held; }

    public int outstanding() { return jobs.size(); }

    /**
     * Counts the admissions whose close threw; they are kept only for this count.
     */
    public int cleanupFailures() { return failedCleanup.size(); }

    /**
     * True only when the actor has a running job issued for this token.
     */
    public boolean running(UUID actor, UUID token) {
        Job job = jobs.get(actor);
        return job != null && job.offer.token.equals(token);
    }
}
