/*
 * Checks that a saved record belongs to the given owner, is bound, and was stored under exactly
 * the kernel policy, exposure config and recovery passed in for one realm. It then returns a new
 * envelope in which that realm's state takes the clock's runtime and tick. Other realms' states
 * carry over as stored, and the policy maps carry over through withData.
 */
package com.raldelor.survival.persistence;

import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.SurvivalKernel;
import com.raldelor.survival.SurvivalServerClock;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;

import java.util.EnumMap;
import java.util.Objects;
import java.util.UUID;

/**
 * Rebases one realm of a bound record onto the current server run and tick, keeping its hydration
 * and strain. The record must still be bound to exactly the policies given.
 */
public final class SurvivalSessionResume {
    private SurvivalSessionResume() {}

    public static SurvivalPolicyEnvelope resume(SurvivalSavedRecord record, UUID owner, EcologyPolicy.Mode realm,
            SurvivalServerClock.Snapshot clock, SurvivalKernel.Policy kernel, SurvivalExposurePolicy.Config exposure, Integer recovery) {
        Objects.requireNonNull(clock);
        // Quarantine and binding are checked here, so the verifiedEnvelope call that follows finds
        // an envelope.
        if (!record.owner().equals(owner) || record.quarantined() || !record.policyBound()) {
            throw new IllegalStateException("Unbound survival record");
        }
        SurvivalPolicyEnvelope envelope = record.verifiedEnvelope();
        SurvivalKernel.State stored = envelope.data().realmStates().get(realm);
        // A null recovery requires a format 2 envelope; a non-null one requires format 3 and the
        // same stored value for this realm. For example, recovery 5 against a stored 4 is
        // rejected.
        if (stored == null || !stored.policy().equals(kernel) || !Objects.equals(envelope.exposureByRealm().get(realm), exposure)
                || (recovery == null ? envelope.formatVersion() != 2
                        : envelope.formatVersion() != 3 || !recovery.equals(envelope.thermalRecoveryByRealm().get(realm)))) {
            throw new IllegalStateException("Survival record bound to other policies");
        }
        EnumMap<EcologyPolicy.Mode, SurvivalKernel.State> states = new EnumMap<>(EcologyPolicy.Mode.class);
        states.putAll(envelope.data().realmStates());
        // Only runtime and tick change; key, hydration and strain come from the stored state, and
        // kernel already equals the stored policy.
        states.put(realm, new SurvivalKernel.State(stored.key(), clock.runtime(), kernel, clock.tick(), stored.hydration(), stored.strain()));
        // withData reruns the envelope constructor, which checks realm keys again; they still
        // match because only an existing realm was replaced.
        return envelope.withData(new PlayerSurvivalData(owner, states));
    }
}
