package com.raldelor.ecology;

import java.util.function.Supplier;

/**
 * Runs one quiet-spawn inspection so that it can only ever answer a decision: a throw, a null
 * answer or a nested inspection (a spawn posted while one is being decided) gives HOLD.
 */
public final class QuietNaturalSpawnAttempt {
    private boolean inspecting;

    public QuietNaturalSpawnPolicy.Decision evaluate(Supplier<QuietNaturalSpawnPolicy.Decision> inspection) {
        if (inspecting || inspection == null) return QuietNaturalSpawnPolicy.Decision.HOLD;
        inspecting = true;
        try {
            QuietNaturalSpawnPolicy.Decision decision = inspection.get();
            return decision == null ? QuietNaturalSpawnPolicy.Decision.HOLD : decision;
        } catch (RuntimeException | LinkageError failure) {
            return QuietNaturalSpawnPolicy.Decision.HOLD;
        } finally {
            inspecting = false;
        }
    }
}
