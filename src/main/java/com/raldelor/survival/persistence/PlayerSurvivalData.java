/*
 * Holds one player's per-realm kernel states in an unmodifiable EnumMap and rejects any state
 * whose key is not this owner with that realm.
 */
package com.raldelor.survival.persistence;

import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.SurvivalKernel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** One player's survival state per realm; every state is keyed to this owner and its realm. */
public record PlayerSurvivalData(UUID owner, Map<EcologyPolicy.Mode, SurvivalKernel.State> realmStates) {
    public PlayerSurvivalData {
        Objects.requireNonNull(owner, "owner required");
        // Copying into a fresh EnumMap keeps later changes to the caller's map from reaching this
        // record.
        EnumMap<EcologyPolicy.Mode, SurvivalKernel.State> states = new EnumMap<>(EcologyPolicy.Mode.class);
        states.putAll(realmStates);
        states.forEach((realm, state) -> {
            // Building the expected Key also throws for an UNKNOWN realm entry.
            if (!state.key().equals(new SurvivalKernel.Key(owner, realm))) throw new IllegalArgumentException("Realm state keyed elsewhere");
        });
        realmStates = Collections.unmodifiableMap(states);
    }
}
