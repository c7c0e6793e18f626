/*
 * Maps a player's load snapshot, the attachment presence flag, and the saved record to initialize,
 * restore, or hold; every inconsistency holds, with a diagnostic reason.
 */
package com.raldelor.survival.persistence;

import java.util.Objects;
import java.util.UUID;

/**
 * Admits a logging-in player only on proof of how its data loaded: with no saved survival record
 * the feature starts fresh, with one the record must have come back bound to this player.
 */
public final class SurvivalAdmissionGate {
    public enum Decision { INITIALIZE_FEATURE, RESTORE_EXISTING, HOLD }

    public record Assessment(Decision decision, String diagnosticReason) {}

    private SurvivalAdmissionGate() {}

    public static Assessment evaluate(UUID player, SurvivalPlayerLoadState.Snapshot load, boolean hasData, SurvivalSavedRecord existing) {
        Objects.requireNonNull(player, "player required");
        if (load == null) return hold("Survival load tracking unavailable");
        boolean saved = load.status() == SurvivalPlayerLoadState.Status.COMPLETE_PRESENT;
        // Any status other than the two complete ones holds, as does a load completed for a
        // different owner.
        if (!player.equals(load.owner()) || !saved && load.status() != SurvivalPlayerLoadState.Status.COMPLETE_ABSENT) {
            return hold("Player load not proved complete");
        }
        // The presence flag and the record must agree; for example, true with a null record holds.
        if (hasData != (existing != null)) return hold("Survival attachment presence inconsistent");
        // After this branch, saved is true and both data and record are present, so only the
        // record's own checks remain.
        if (!saved) {
            return hasData ? hold("Survival record present without a saved one")
                    : new Assessment(Decision.INITIALIZE_FEATURE, "No saved survival record");
        }
        if (!hasData) return hold("Saved survival record not restored");
        // The record must name this player, must not be quarantined, and must be bound to a
        // policy.
        if (!existing.owner().equals(player) || existing.quarantined() || !existing.policyBound()) {
            return hold("Saved survival record quarantined or unbound");
        }
        return new Assessment(Decision.RESTORE_EXISTING, "Saved survival record restored");
    }

    private static Assessment hold(String reason) {
        return new Assessment(Decision.HOLD, reason);
    }
}
