/*
 * Checks HelmetAccessoryVisibility. closedHelmet holds only for a matching helmet and material
 * with the first two flags true and the third false. covered matches names case-sensitively and is
 * false for null.
 */
package com.raldelor.ui;

import static com.raldelor.ui.HelmetAccessoryVisibility.closedHelmet;
import static com.raldelor.ui.HelmetAccessoryVisibility.covered;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelmetAccessoryVisibilityTest {
    @Test
    void closedOnlyForWornMatchingHelmet() {
        // The material id must match exactly: "gold" works and "golden" does not.
        assertTrue(closedHelmet("minecraft:golden_helmet", "minecraft:gold", true, true, false));
        assertFalse(closedHelmet("minecraft:golden_helmet", "minecraft:golden", true, true, false));
        assertFalse(closedHelmet("minecraft:golden_helmet", "minecraft:gold", true, true, true));
        assertFalse(closedHelmet("minecraft:golden_helmet", "minecraft:gold", false, true, false));
        assertFalse(closedHelmet("minecraft:golden_helmet", "minecraft:gold", true, false, false));
        // A null material never closes the helmet.
        assertFalse(closedHelmet("minecraft:carved_pumpkin", null, true, true, false));
        assertTrue(covered("royal_gold_crown"));
        assertFalse(covered("Royal_gold_crown"));
        assertFalse(covered(null));
    }
}
