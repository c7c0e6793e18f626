/*
 * Checks MenuShortcutLayout.find: it places a 112 by 20 slot clear of the taken ones, top left
 * first, and gives null when the screen is full or too small.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raldelor.ui.MenuShortcutLayout.Slot;
import java.util.List;
import org.junit.jupiter.api.Test;

class MenuShortcutLayoutTest {
    @Test
    void findsFirstFreeSlot() {
        assertEquals(new Slot(8, 8, 112, 20), MenuShortcutLayout.find(300, 100, List.of()));
        // With the top left taken, the top-right place is used: x = 300 - 8 - 112 = 180.
        assertEquals(new Slot(180, 8, 112, 20), MenuShortcutLayout.find(300, 100, List.of(new Slot(8, 8, 112, 20))));
        // Height 57: y 30 would end in the bottom margin, so the bottom row (y 17) is used.
        assertEquals(new Slot(8, 17, 112, 20), MenuShortcutLayout.find(300, 57, List.of(new Slot(0, 0, 300, 10))));
        assertNull(MenuShortcutLayout.find(300, 100, List.of(new Slot(0, 0, 300, 100))));
        assertNull(MenuShortcutLayout.find(95, 100, List.of()));
        assertNull(MenuShortcutLayout.find(300, 47, List.of()));
    }
}
