package com.raldelor.survival;

import java.util.Objects;

/** Eases strain back toward 0 on a sheltered tick that brings no exposure of its own. */
public final class SurvivalThermalRecovery {
    private SurvivalThermalRecovery() {}

    /** The returned exposure moves strain by at most recovery and never past 0. */
    public static SurvivalKernel.Input apply(SurvivalKernel.State state, SurvivalKernel.Input input, Integer recovery, boolean sheltered) {
        Objects.requireNonNull(state);
        if (recovery == null || recovery < 0) throw new IllegalArgumentException("Explicit non-negative recovery required");
        if (!sheltered || input.exempt() || input.exposurePerTick() != 0) return input;
        int step = (int) Math.min(recovery, Math.abs((long) state.strain()));
        return new SurvivalKernel.Input(input.tick(), false, state.strain() > 0 ? -step : step);
    }
}
