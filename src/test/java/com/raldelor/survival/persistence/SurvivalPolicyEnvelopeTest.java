/*
 * Round-trips SurvivalPolicyEnvelope through the text that SurvivalSavedRecord.inspect reads from
 * a saved NBT tag. An envelope holds one owner's PVP kernel state, its exposure config and an
 * optional recovery map. Its format version follows that map: 2 without it and 3 with it. inspect
 * checks the record against the owner it is given. A different owner, altered text or an
 * out-of-range value quarantines the record, while a tag with no envelope is not quarantined.
 */
package com.raldelor.survival.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.SurvivalKernel;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class SurvivalPolicyEnvelopeTest {
    static final UUID OWNER = new UUID(1, 2);

    static SurvivalPolicyEnvelope envelope(Map<EcologyPolicy.Mode, Integer> recovery) {
        // The state starts at tick 7 with hydration 60 and strain -12, under capacities of 100.
        SurvivalKernel.State state = SurvivalKernel.initializeNew(new SurvivalKernel.Key(OWNER, EcologyPolicy.Mode.PVP), new UUID(3, 4),
                new SurvivalKernel.Policy(100, 100, 10), 7, 60, -12);
        return new SurvivalPolicyEnvelope(new PlayerSurvivalData(OWNER, Map.of(EcologyPolicy.Mode.PVP, state)),
                Map.of(EcologyPolicy.Mode.PVP, new SurvivalExposurePolicy.Config(2, 0.15F, 1.0F, 10, 10, 20, 10, 4, 2)), recovery);
    }

    static SurvivalSavedRecord saved(UUID owner, String text) {
        CompoundTag tag = new CompoundTag();
        // The envelope text is stored under this key, and inspect reads it back for the given
        // owner.
        tag.putString("survival_policy_envelope", text);
        return SurvivalSavedRecord.inspect(owner, tag);
    }

    @Test
    void roundTripsBothFormatsForItsOwnerOnly() {
        for (SurvivalPolicyEnvelope envelope : new SurvivalPolicyEnvelope[] {envelope(null), envelope(Map.of(EcologyPolicy.Mode.PVP, 5))}) {
            SurvivalSavedRecord record = saved(OWNER, envelope.encodeToString());
            assertTrue(record.policyBound());
            // Decoding gives back an envelope equal to the one encoded.
            assertEquals(envelope, record.verifiedEnvelope());
            SurvivalSavedRecord foreign = saved(new UUID(9, 9), envelope.encodeToString());
            assertTrue(foreign.quarantined());
            assertFalse(foreign.policyBound());
            // A quarantined record keeps the same saved tag as the accepted one.
            assertEquals(record.savedTag(), foreign.savedTag());
        }
        assertEquals(2, envelope(null).formatVersion());
        assertEquals(3, envelope(Map.of(EcologyPolicy.Mode.PVP, 5)).formatVersion());
    }

    @Test
    void quarantinesAlteredTextAndRefusesPoliciesForOtherRealms() {
        String text = envelope(Map.of(EcologyPolicy.Mode.PVP, 5)).encodeToString();
        // Changing the declared format to 2 quarantines the record.
        assertTrue(saved(OWNER, text.replace("\"format\":3", "\"format\":2")).quarantined());
        // 60.0 is quarantined as a non-integer, and 101 as above the capacity of 100.
        assertTrue(saved(OWNER, text.replace("\"hydration\":60", "\"hydration\":60.0")).quarantined());
        assertTrue(saved(OWNER, text.replace("\"hydration\":60", "\"hydration\":101")).quarantined());
        // An empty tag is not quarantined.
        assertFalse(SurvivalSavedRecord.inspect(OWNER, new CompoundTag()).quarantined());
        // A recovery map for a realm the envelope doesn't hold is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> envelope(Map.of(EcologyPolicy.Mode.PVE, 5)));
    }
}
