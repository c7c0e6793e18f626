/*
 * Describes three portal openings by origin, size and tint, and derives from them the list of
 * opening cells and points along an outline polygon. Cells keep the key's z, and outline points
 * are pushed to frontZ, 1.0625 in front. surfaceCells walks rows bottom-up and columns left to
 * right, cuts PvE's top corners, and checks the count against sourceCellCount. perimeter maps any
 * finite distance onto the closed outline and wraps around it.
 */
package com.raldelor.hubvisuals.client;

import java.util.ArrayList;
import java.util.List;

/** Portal apertures in global block coordinates. */
public final class HubPortalGeometry {
    public enum Key {
        /**
         * Arguments are the lower-left cell, the width and height in cells, then red, green and
         * blue in 0..1.
         */
        PVE(-706, 235, 689, 13, 18, 0.12F, 0.94F, 0.87F),
        FRONTIER(-809, 217, 800, 11, 17, 1F, 0.55F, 0.08F),
        TRAINER(-601, 217, 800, 11, 17, 0.69F, 0.23F, 1F);

        private final int x;
        private final int y;
        private final int z;
        private final int width;
        private final int height;
        private final float red;
        private final float green;
        private final float blue;

        Key(final int x, final int y, final int z, final int width, final int height,
            final float red, final float green, final float blue) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.width = width;
            this.height = height;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int z() {
            return z;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public float red() {
            return red;
        }

        public float green() {
            return green;
        }

        public float blue() {
            return blue;
        }

        /**
         * Example: FRONTIER gives -809 + 11/2 = -803.5.
         */
        public double centerX() {
            return x + width / 2D;
        }

        public double centerY() {
            return y + height / 2D;
        }

        public double frontZ() {
            return z + 1.0625D;
        }

        /**
         * Arithmetic: 13x18 = 234 minus 4 cut cells = 230; 11x17 = 187.
         */
        public int sourceCellCount() {
            // PvE drops the two outer cells on each side of its top row; the others are full rectangles.
            return this == PVE ? 230 : 187;
        }
    }

    public record Cell(int x, int y, int z) {
    }

    public record Point(double x, double y, double z) {
    }

    private HubPortalGeometry() {
    }

    public static List<Cell> surfaceCells(final Key key) {
        final var cells = new ArrayList<Cell>(key.sourceCellCount());
        for (int row = 0; row < key.height(); row++) {
            for (int column = 0; column < key.width(); column++) {
                // Row 17 is PvE's top row (height 18); columns 0, 1, 11 and 12 are skipped,
                // keeping columns 2..10.
                if (key == Key.PVE && row == 17 && (column < 2 || column > 10)) {
                    continue;
                }
                cells.add(new Cell(key.x() + column, key.y() + row, key.z()));
            }
        }
        // Ties the loop to sourceCellCount; if the two ever disagree, this throws instead of
        // returning a list of the wrong size.
        if (cells.size() != key.sourceCellCount()) {
            throw new IllegalStateException("Source aperture mismatch");
        }
        return List.copyOf(cells);
    }

    public static Point perimeter(final Key key, final double distance) {
        if (!Double.isFinite(distance)) {
            throw new IllegalArgumentException("Nonfinite outline distance");
        }
        // Outline corners relative to the key's origin in counter-clockwise order; PvE's outline
        // steps up to y 18 only between x 2 and 11.
        final double[][] points = key == Key.PVE
            ? new double[][] {{0, 0}, {13, 0}, {13, 17}, {11, 17}, {11, 18}, {2, 18}, {2, 17}, {0, 17}}
            : new double[][] {{0, 0}, {11, 0}, {11, 17}, {0, 17}};
        // PvE totals 13+17+2+1+9+1+2+17 = 62; the rectangles total 11+17+11+17 = 56.
        double total = 0;
        for (int i = 0; i < points.length; i++) {
            final var from = points[i];
            final var to = points[(i + 1) % points.length];
            total += Math.hypot(to[0] - from[0], to[1] - from[1]);
        }
        // The double modulo keeps the result in [0,total) even for negative input; -1 on a 56
        // outline becomes 55, which after edges of 11, 17 and 11 leaves 16, or 16/17 of the way
        // down the last edge, at (0,1).
        double remaining = (distance % total + total) % total;
        for (int i = 0; i < points.length; i++) {
            final var from = points[i];
            final var to = points[(i + 1) % points.length];
            final double length = Math.hypot(to[0] - from[0], to[1] - from[1]);
            // Forcing the last edge catches rounding that leaves remaining at or slightly above
            // that edge's length after the subtractions.
            if (remaining < length || i == points.length - 1) {
                final double ratio = remaining / length;
                return new Point(
                    key.x() + from[0] + (to[0] - from[0]) * ratio,
                    key.y() + from[1] + (to[1] - from[1]) * ratio,
                    key.frontZ()
                );
            }
            remaining -= length;
        }
        // Not reached in practice, because the final iteration always returns.
        throw new AssertionError("Unreachable outline point");
    }
}
