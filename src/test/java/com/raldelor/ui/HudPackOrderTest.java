/*
 * Checks HudPackOrder.repair: the mod packs (mod/x, mod/y, mod_resources) end up just before the
 * managed HUD pack, other ids keep their order, and a duplicate or null id throws.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class HudPackOrderTest {
    static final String H = "file/PrimalRealms-v102-SmoothHUD.zip";

    @Test
    void movesModPacksBeforeHud() {
        assertEquals(List.of("a", "mod/x", H, "b"), HudPackOrder.repair(List.of("a", H, "mod/x", "b")));
        // mod_resources, first in the list, is still moved to sit right before the HUD.
        assertEquals(List.of("a", "mod_resources", "mod/y", H, "b"),
                HudPackOrder.repair(List.of("mod_resources", "a", H, "b", "mod/y")));
        assertEquals(List.of("mod/x", H, "b"), HudPackOrder.repair(List.of("mod/x", H, "b")));
        assertEquals(List.of("a", "mod/x"), HudPackOrder.repair(List.of("a", "mod/x")));
        assertThrows(IllegalArgumentException.class, () -> HudPackOrder.repair(List.of("a", H, "a")));
        assertThrows(NullPointerException.class, () -> HudPackOrder.repair(Arrays.asList("a", null)));
    }
}
