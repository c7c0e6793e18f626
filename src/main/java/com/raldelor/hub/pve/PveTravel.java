package com.raldelor.hub.pve;

import java.util.Objects;
import java.util.UUID;

/**
 * Engine-independent safety model for moving a session from the PvE gate to
 * the owned Hub base or a bounded wilderness point.
 *
 * <p>Offers are bound to a {@link Session} and to the gate they were issued at.
 * Candidate loading is limited by {@link Policy#maxChunkAdmissions}.  A move is
 * a single adapter call; any status other than {@code MOVED}, {@code DENIED},
 * {@code TIMED_OUT} or {@code COMMIT_UNCONFIRMED} is reported as
 * {@code COMMIT_UNCONFIRMED}.
 */
public final class PveTravel {
    private PveTravel() {
    }

    /** Destination choice for a PvE travel offer. */
    public enum Choice { OWNED_BASE, RANDOM, CANCEL }

    public enum Status {
        READY, LOADING, MOVED, CANCELLED, UNAVAILABLE, BUSY, STALE,
        NO_BASE, BASE_CHANGED, NO_SAFE_DESTINATION, DENIED, TIMED_OUT,
        LOAD_FAILED, CLEANUP_FAILED, COMMIT_UNCONFIRMED
    }

    /** Stable server-side session witness for staleness checks. */
    public record Session(UUID actor, Object player, Object connection,
                          Object level, long tick) {
        public Session {
            Objects.requireNonNull(actor);
            Objects.requireNonNull(player);
            Objects.requireNonNull(connection);
            Objects.requireNonNull(level);
        }

        /** Compares server identities by reference; the tick is ignored. */
        public boolean same(Session other) {
            // Reference comparison means a new player, connection or level object fails the match
            // even under the same actor UUID. A null other throws.
            return actor.equals(other.actor) && player == other.player
                    && connection == other.connection && level == other.level;
        }
    }

    public record Point(String dimension, int x, int y, int z) {
        public Point {
            // The long casts keep Math.abs(Integer.MIN_VALUE) from staying negative as an int,
            // which would slip under the 30,000,000 limit.
            if (dimension == null || dimension.isBlank() || dimension.length() > 128
                    || Math.abs((long) x) > 30_000_000L || Math.abs((long) z) > 30_000_000L
                    || y < -4096 || y > 4096) {
                throw new IllegalArgumentException("Point bound");
            }
        }
    }

    /** Immutable ownership, stamp, and landing snapshot. */
    public record Base(UUID owner, String id, String stamp, Point landing) {
        public Base {
            Objects.requireNonNull(owner);
            Objects.requireNonNull(landing);
            if (id == null || id.isBlank() || stamp == null || stamp.isBlank())
                throw new IllegalArgumentException("Base identity");
        }
    }

    /**
     * Both ends are inclusive, and every limit must lie within the same range Point accepts.
     */
    public record Bounds(int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        public Bounds {
            if (minX > maxX || minY > maxY || minZ > maxZ
                    || minX < -30_000_000 || maxX > 30_000_000
                    || minZ < -30_000_000 || maxZ > 30_000_000
                    || minY < -4096 || maxY > 4096) {
                throw new IllegalArgumentException("Bounds");
            }
        }

        public boolean contains(Point p) {
            return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY
                    && p.z >= minZ && p.z <= maxZ;
        }
    }

    public record Circle(int x, int z, int radius) {
        public Circle {
            // Radius is added in long so the whole circle, not only its centre, stays within
            // ±30,000,000 without int overflow.
            if (radius < 1 || radius > 1_000_000 || Math.abs((long) x) + radius > 30_000_000L
                    || Math.abs((long) z) + radius > 30_000_000L) {
                throw new IllegalArgumentException("Circle bound");
            }
        }

        public boolean contains(int px, int pz) {
            // The differences can reach about 60,000,000, and a square of that only fits in a
            // long, so int arithmetic here would overflow.
            long dx = (long) px - x;
            long dz = (long) pz - z;
            return dx * dx + dz * dz <= (long) radius * radius;
        }

        /** True when the farthest corner of the body's XZ box lies within the radius of the centre block's middle. */
        public boolean bodyInside(double minX, double minZ, double maxX, double maxZ) {
            if (!Double.isFinite(minX) || !Double.isFinite(minZ)
                    || !Double.isFinite(maxX) || !Double.isFinite(maxZ)) return false;
            // Distances are taken from the middle of the centre block. For x=10 and a body from
            // 9.7 to 10.3 the far edge is |9.7-10.5| = 0.8.
            double dx = Math.max(Math.abs(minX - (x + 0.5D)), Math.abs(maxX - (x + 0.5D)));
            double dz = Math.max(Math.abs(minZ - (z + 0.5D)), Math.abs(maxZ - (z + 0.5D)));
            return dx * dx + dz * dz <= (double) radius * radius;
        }
    }

    /** All budgets are explicit and bounded. */
    public record Policy(String revision, String targetDimension, int radius,
                         int minY, int maxY, int attempts, int lifetimeTicks,
                         int reopenTicks, int loadTicks, long wallMillis,
                         int maxChunkAdmissions, int maxConcurrent) {
        public Policy {
            // Only the overworld is accepted as a target, and each budget has a fixed upper cap,
            // so no value can be unbounded.
            if (revision == null || revision.isBlank()
                    || !"minecraft:overworld".equals(targetDimension)
                    || radius < 1 || radius > 1_000_000
                    || minY < -4096 || maxY > 4096 || minY > maxY
                    || attempts < 1 || attempts > 256
                    || lifetimeTicks < 1 || lifetimeTicks > 1_200
                    || reopenTicks < 1 || reopenTicks > 1_200
                    || loadTicks < 1 || loadTicks > 2_400
                    || wallMillis < 1L || wallMillis > 120_000L
                    || maxChunkAdmissions < 1 || maxChunkAdmissions > 4_096
                    || maxConcurrent < 1 || maxConcurrent > 16) {
                throw new IllegalArgumentException("Explicit finite travel policy required");
            }
        }
    }

    /**
     * Whole-body AABB envelope witness: true when the box is finite, non-empty
     * and, padded by one cell on each side, spans at most 4096 cells.
     */
    public static boolean boundedEnvelope(double minX, double minY, double minZ,
                                          double maxX, double maxY, double maxZ) {
        double dx = maxX - minX;
        double dy = maxY - minY;
        double dz = maxZ - minZ;
        // The negated conjunction also rejects NaN, because every comparison with NaN is false.
        // The differences above are only used after this check.
        if (!(Double.isFinite(minX) && Double.isFinite(minY) && Double.isFinite(minZ)
                && Double.isFinite(maxX) && Double.isFinite(maxY) && Double.isFinite(maxZ)
                && dx > 0D && dy > 0D && dz > 0D)) return false;
        // One cell is added per side on each axis. A 0.6 x 1.8 x 0.6 body gives (1+2)*(2+2)*(1+2)
        // = 36 cells.
        double cells = (Math.ceil(dx) + 2D) * (Math.ceil(dy) + 2D) * (Math.ceil(dz) + 2D);
        return cells <= 4_096D;
    }

}
