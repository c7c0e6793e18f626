/*
 * Sorts a player's saved tag into one of three states. The tag is unbound when it has no envelope
 * string, bound when the string decodes and names the same owner, and quarantined otherwise. The
 * tag is copied on the way in and again on each savedTag call, so callers never share the stored
 * instance. verifiedEnvelope works only on bound records.
 */
package com.raldelor.survival.persistence;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A player's saved survival tag as found. A tag without an envelope is unbound; one whose
 * envelope does not decode or belongs to another player is quarantined and kept unchanged.
 */
public final class SurvivalSavedRecord {
    /**
     * Key under which the encoded envelope string is kept in the player's tag.
     */
    static final String ENVELOPE = "survival_policy_envelope";

    private final UUID owner;
    private final CompoundTag savedTag;
    private final SurvivalPolicyEnvelope envelope;
    private final boolean quarantined;

    private SurvivalSavedRecord(UUID owner, CompoundTag savedTag, SurvivalPolicyEnvelope envelope, boolean quarantined) {
        this.owner = owner;
        this.savedTag = savedTag;
        this.envelope = envelope;
        this.quarantined = quarantined;
    }

    public static SurvivalSavedRecord inspect(UUID owner, CompoundTag tag) {
        Objects.requireNonNull(owner, "owner required");
        CompoundTag saved = tag.copy();
        Optional<String> text = saved.getString(ENVELOPE);
        // No envelope string gives an unbound record that is not quarantined.
        if (text.isEmpty()) return new SurvivalSavedRecord(owner, saved, null, false);
        try {
            SurvivalPolicyEnvelope envelope = SurvivalPolicyEnvelope.decode(text.get());
            if (envelope.data().owner().equals(owner)) return new SurvivalSavedRecord(owner, saved, envelope, false);
        } catch (RuntimeException malformed) {
            // Quarantined below.
        }
        // Reached both when decode throws and when the decoded owner differs from the given one;
        // the envelope is dropped in either case.
        return new SurvivalSavedRecord(owner, saved, null, true);
    }

    public UUID owner() { return owner; }
    public boolean quarantined() { return quarantined; }
    public boolean policyBound() { return envelope != null; }
    public CompoundTag savedTag() { return savedTag.copy(); }

    public SurvivalPolicyEnvelope verifiedEnvelope() {
        if (envelope == null) throw new IllegalStateException("Survival record not policy bound");
        return envelope;
    }
}
