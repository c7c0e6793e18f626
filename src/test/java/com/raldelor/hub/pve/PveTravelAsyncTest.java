/*
 * Runs PveTravelAsync against a scripted Port. Opening at the gate offers a token, choosing that
 * token starts a job, and each tick polls the job's chunk admission until it is ready. Once it is,
 * the engine checks safety and either moves the player or ends with a failure status. The Port's
 * fields set what loads report, whether landings are safe, what a move returns and whether closing
 * the admission throws. Its log records moves, closes, failures and final statuses in call order.
 * A fixed clock and a seeded Random keep runs repeatable.
 */
package com.raldelor.hub.pve;

import static com.raldelor.hub.pve.PveTravel.Choice.*;
import static com.raldelor.hub.pve.PveTravel.Status.*;
import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.PveTravel.*;
import com.raldelor.hub.pve.PveTravelAsync.LoadState;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;

class PveTravelAsyncTest {
    static final String OVERWORLD = "minecraft:overworld";
    static final Policy POLICY = new Policy("r1", OVERWORLD, 10, -64, 320, 3, 100, 20, 50, 60_000L, 64, 1);
    static final Point GATE = new Point("primalrealms:hub", -700, 240, 689);
    static final UUID ACTOR = UUID.randomUUID();
    static final Object PLAYER = new Object(), CONNECTION = new Object(), LEVEL = new Object();

    /** The hub side: one live player at the gate, a spawn at 0, 0 and loads, landings and moves as set. */
    static final class Port implements PveTravelAsync.Port {
        Optional<Base> base = Optional.empty();
        LoadState load = LoadState.READY;
        boolean safe = true, closeFails;
        Status moved = MOVED;
        Point target;
        final List<String> log = new ArrayList<>();

        public boolean current(Session s) { return true; }
        public boolean atGate(Session s, Point p) { return p.equals(GATE); }
        public Optional<Base> ownedBase(Session s) { return base; }
        public Point spawn(Session s) { return new Point(OVERWORLD, 0, 64, 0); }
        /**
         * Every admission reports nine chunks whatever is asked for. Its close logs first and then
         * throws while closeFails is set.
         */
        public PveTravelAsync.Admission admit(Session s, int x, int z, int maxChunks, int maxTicks) {
            return new PveTravelAsync.Admission() {
                public int chunks() { return 9; }
                public LoadState poll() { return load; }
                public void close() { log.add("close"); if (closeFails) throw new IllegalStateException("ticket"); }
            };
        }
        public Optional<Point> surface(Session s, int x, int z) { return Optional.of(new Point(OVERWORLD, x, 64, z)); }
        public boolean safe(Session s, Point p, Choice c, Circle area) { return safe; }
        public Status move(Session s, Point p, Choice c, Base b, Point origin, Circle area, BooleanSupplier open) {
            target = p;
            log.add("move");
            return moved;
        }
        public void finished(Session s, UUID token, Status status) { log.add(status.name()); }
        public void failure(Session s, RuntimeException e) { log.add("failure"); }
    }

    final Port port = new Port();
    /**
     * The clock supplier always returns 0, so elapsed wall time never grows in these tests.
     */
    final PveTravelAsync engine = new PveTravelAsync(POLICY, port, UUID::randomUUID, new Random(1), () -> 0L);

    static Session at(long tick) { return new Session(ACTOR, PLAYER, CONNECTION, LEVEL, tick); }

    UUID offer(long tick) {
        var open = engine.open(at(tick), GATE);
        assertEquals(READY, open.status());
        return open.offer().token();
    }

    @Test
    void randomTravelLoadsThenMovesInsideTheCircle() {
        UUID token = offer(0);
        // While the offer is open, a second open reports BUSY and an unknown token is STALE.
        // Choosing the same token twice keeps LOADING without starting a second job, since only
        // one move is logged later.
        assertEquals(BUSY, engine.open(at(1), GATE).status());
        assertEquals(STALE, engine.choose(at(1), UUID.randomUUID(), RANDOM));
        assertEquals(LOADING, engine.choose(at(1), token, RANDOM));
        assertEquals(LOADING, engine.choose(at(1), token, RANDOM));
        port.load = LoadState.PENDING;
        engine.tick(2);
        assertEquals(List.of(), port.log);
        port.load = LoadState.READY;
        engine.tick(3);
        // A ready load moves first, then closes the admission, then reports the status.
        assertEquals(List.of("move", "close", "MOVED"), port.log);
        assertTrue(new Circle(0, 0, 10).contains(port.target.x(), port.target.z()));
        assertEquals(STALE, engine.choose(at(4), token, RANDOM));
        assertEquals(UNAVAILABLE, engine.open(at(30), new Point("primalrealms:hub", 0, 0, 0)).status());
    }

    @Test
    void ownedBaseMustStayTheOneOffered() {
        // With no base, the choice fails at once. The empty log before tick 41 shows that such
        // immediate results neither close an admission nor call finished.
        assertEquals(BASE_CHANGED, engine.choose(at(0), offer(0), OWNED_BASE));
        var home = new Base(ACTOR, "player-pve-home", "s1", new Point(OVERWORLD, 500, 70, 500));
        port.base = Optional.of(home);
        UUID token = offer(20);
        port.base = Optional.of(new Base(ACTOR, "player-pve-home", "s2", home.landing()));
        // Only the stamp changed (s1 to s2, same landing), yet the offer is void and its token is
        // spent.
        assertEquals(BASE_CHANGED, engine.choose(at(20), token, OWNED_BASE));
        assertEquals(STALE, engine.choose(at(20), token, OWNED_BASE));
        port.base = Optional.of(home);
        assertEquals(LOADING, engine.choose(at(40), offer(40), OWNED_BASE));
        port.safe = false;
        engine.tick(41);
        // An unsafe owned landing closes the admission and reports DENIED without any move.
        assertEquals(List.of("close", "DENIED"), port.log);
        assertEquals(LOADING, engine.choose(at(60), offer(60), OWNED_BASE));
        port.base = Optional.empty();
        // The base vanishing while the job loads is caught at the tick, not only when choose is
        // called.
        engine.tick(61);
        assertEquals("BASE_CHANGED", port.log.getLast());
    }

    @Test
    void failuresEndTheJob() {
        assertEquals(LOADING, engine.choose(at(0), offer(0), RANDOM));
        port.safe = false;
        // With every landing unsafe, four ticks are enough for the random search to give up.
        for (int tick = 1; tick <= 4; tick++) engine.tick(tick);
        assertEquals("NO_SAFE_DESTINATION", port.log.getLast());
        assertEquals(LOADING, engine.choose(at(20), offer(20), RANDOM));
        port.load = LoadState.PENDING;
        // The job chosen at tick 20 is ticked at 69 and then at 70. It must have timed out by tick
        // 70, fifty ticks after the choice.
        engine.tick(69);
        engine.tick(70);
        assertEquals("TIMED_OUT", port.log.getLast());
        port.safe = true;
        port.load = LoadState.READY;
        // A move that returns LOADING instead of MOVED ends the job as COMMIT_UNCONFIRMED.
        port.moved = LOADING;
        assertEquals(LOADING, engine.choose(at(80), offer(80), RANDOM));
        engine.tick(81);
        assertEquals("COMMIT_UNCONFIRMED", port.log.getLast());
        assertEquals(LOADING, engine.choose(at(100), offer(100), RANDOM));
        port.load = LoadState.FAILED;
        port.closeFails = true;
        engine.tick(101);
        assertEquals(List.of("close", "failure", "CLEANUP_FAILED"), port.log.subList(port.log.size() - 3, port.log.size()));
        // After a cleanup failure, the engine refuses new offers even at the gate.
        assertEquals(UNAVAILABLE, engine.open(at(120), GATE).status());
    }
}
