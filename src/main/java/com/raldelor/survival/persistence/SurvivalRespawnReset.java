package com.raldelor.survival.persistence;

import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.SurvivalKernel;

import java.util.EnumMap;
import java.util.Objects;

public final class SurvivalRespawnReset {
    private SurvivalRespawnReset() {
    }

    /**
     * Returns the source unchanged unless wasDeath is set. Otherwise only hydration and strain are
     * replaced in that realm's state; key, runtime, policy and lastTick are kept.
     */
    public static SurvivalPolicyEnvelope apply(
            SurvivalPolicyEnvelope source,
            EcologyPolicy.Mode mode,
            boolean wasDeath,
            int hydration,
            int strain
    ) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(mode);
        // This is checked before wasDeath, so an unenrolled realm throws even when nothing
        // would change.
        if (mode == EcologyPolicy.Mode.UNKNOWN || !source.data().realmStates().containsKey(mode)) {
            throw new IllegalArgumentException("Unenrolled respawn realm");
        }
        if (!wasDeath) {
            return source;
        }
        SurvivalKernel.State current = source.data().realmStates().get(mode);
        SurvivalKernel.State reset = new SurvivalKernel.State(
                current.key(),
                current.runtime(),
                current.policy(),
                current.lastTick(),
                hydration,
                strain
        );
        // A fresh map is built so the source envelope's map is never written to. The other realms'
        // states are copied over unchanged.
        EnumMap<EcologyPolicy.Mode, SurvivalKernel.State> states =
                new EnumMap<>(EcologyPolicy.Mode.class);
        states.putAll(source.data().realmStates());
        states.put(mode, reset);
        return source.withData(new PlayerSurvivalData(source.data().owner(), states));
    }
}
