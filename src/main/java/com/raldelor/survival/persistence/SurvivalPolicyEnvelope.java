/*
 * Binds a player's survival data to per-realm exposure configs and, optionally, per-realm thermal
 * recovery values, and stores the pair as JSON through Gson. The compact constructor copies each
 * map into an unmodifiable EnumMap whose keys must equal the data's realm keys. A null recovery
 * map selects format 2 and a present one selects format 3. decode rebuilds an envelope through
 * that same constructor, then re-encodes it and accepts the text only when the result matches
 * exactly, so encodeToString and decode form a strict round trip.
 */
package com.raldelor.survival.persistence;

import com.google.gson.Gson;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * A player's survival data bound to the policies it was simulated under: the exposure config per
 * realm (format 2) and also the thermal recovery per realm (format 3). Both maps cover exactly the
 * data's realms.
 */
public record SurvivalPolicyEnvelope(
        PlayerSurvivalData data,
        Map<EcologyPolicy.Mode, SurvivalExposurePolicy.Config> exposureByRealm,
        Map<EcologyPolicy.Mode, Integer> thermalRecoveryByRealm) {
    /**
     * One instance serves both encodeToString and decode, so the re-encoding check in decode uses
     * the same settings that wrote the text.
     */
    private static final Gson GSON = new Gson();

    /** The stored form; recovery is left out in format 2. */
    private record Encoded(int format, PlayerSurvivalData data,
            Map<EcologyPolicy.Mode, SurvivalExposurePolicy.Config> exposure, Map<EcologyPolicy.Mode, Integer> recovery) {}

    public SurvivalPolicyEnvelope {
        Objects.requireNonNull(data, "data required");
        exposureByRealm = realms(exposureByRealm, data);
        if (thermalRecoveryByRealm != null) {
            thermalRecoveryByRealm = realms(thermalRecoveryByRealm, data);
            // Runs only for format 3; realms has already rejected null values, so unboxing here
            // never meets null.
            if (thermalRecoveryByRealm.values().stream().anyMatch(recovery -> recovery < 0)) {
                throw new IllegalArgumentException("Negative thermal recovery");
            }
        }
    }

    public SurvivalPolicyEnvelope(PlayerSurvivalData data, Map<EcologyPolicy.Mode, SurvivalExposurePolicy.Config> exposureByRealm) {
        // Passing null for recovery makes this a format 2 envelope.
        this(data, exposureByRealm, null);
    }

    private static <T> Map<EcologyPolicy.Mode, T> realms(Map<EcologyPolicy.Mode, T> values, PlayerSurvivalData data) {
        EnumMap<EcologyPolicy.Mode, T> copy = new EnumMap<>(EcologyPolicy.Mode.class);
        copy.putAll(values);
        // A map covering only one of the data's two realms is rejected, and so is a map with a
        // null value; a null map fails earlier, at putAll, with a NullPointerException.
        if (!copy.keySet().equals(data.realmStates().keySet()) || copy.containsValue(null)) {
            throw new IllegalArgumentException("Policy realms differ from data realms");
        }
        return Collections.unmodifiableMap(copy);
    }

    public int formatVersion() {
        return thermalRecoveryByRealm == null ? 2 : 3;
    }

    public SurvivalPolicyEnvelope withData(PlayerSurvivalData next) {
        return new SurvivalPolicyEnvelope(next, exposureByRealm, thermalRecoveryByRealm);
    }

    public String encodeToString() {
        return GSON.toJson(new Encoded(formatVersion(), data, exposureByRealm, thermalRecoveryByRealm));
    }

    /** Accepts only the exact text encodeToString gives, so nothing is dropped or defaulted. */
    public static SurvivalPolicyEnvelope decode(String text) {
        Encoded encoded = GSON.fromJson(text, Encoded.class);
        SurvivalPolicyEnvelope envelope = new SurvivalPolicyEnvelope(encoded.data(), encoded.exposure(), encoded.recovery());
        // Catches text Gson would accept but that differs from the canonical form, such as a
        // declared format 2 that carries recovery values, or different spacing or field order.
        if (encoded.format() != envelope.formatVersion() || !envelope.encodeToString().equals(text)) {
            throw new IllegalArgumentException("Non-canonical survival envelope");
        }
        return envelope;
    }
}
