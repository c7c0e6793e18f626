package com.raldelor.compat.alexsmobs;

/** Substitutes a zero pitch when acos yields NaN for a jump with no velocity. */
public final class StationaryJumpAngle {
    private StationaryJumpAngle() {}

    /**
     * Returns zero only if acos gave NaN and all three components are exactly zero. Any other NaN
     * passes through.
     */
    public static double recover(double mathAcos, double x, double y, double z) {
        return Double.isNaN(mathAcos) && x == 0.0D && y == 0.0D && z == 0.0D ? 0.0D : mathAcos;
    }
}
