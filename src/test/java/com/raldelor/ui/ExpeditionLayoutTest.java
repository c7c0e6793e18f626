/*
 * Checks ExpeditionLayout.at: exact rectangles at 640 by 480, and at 320 by 240 no overlaps and a
 * footer inside the window.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ui.ExpeditionLayout.Rect;
import org.junit.jupiter.api.Test;

class ExpeditionLayoutTest {
    /**
     * Rectangles overlap only when they share interior area on both axes; the strict comparisons
     * mean touching edges don't count.
     */
    static boolean hit(Rect a, Rect b) {
        return a.x() < b.right() && b.x() < a.right() && a.y() < b.bottom() && b.y() < a.bottom();
    }

    @Test
    void layoutScalesAndKeepsMinimumClear() {
        var big = ExpeditionLayout.at(640, 480);
        // The two buttons share x and size and sit 50 pixels apart.
        assertEquals(new Rect(246, 187, 147, 42), big.buttons()[0]);
        assertEquals(new Rect(246, 237, 147, 42), big.buttons()[1]);
        assertEquals(280, big.logoWidth());

        var small = ExpeditionLayout.at(320, 240);
        for (Rect button : small.buttons()) assertFalse(hit(button, small.preview()));
        assertFalse(hit(small.buttons()[0], small.buttons()[1]));
        assertTrue(small.footer().right() <= 320 && small.footer().bottom() <= 240);
        // One pixel below 320 by 240 on either axis is refused.
        assertThrows(IllegalArgumentException.class, () -> ExpeditionLayout.at(319, 240));
        assertThrows(IllegalArgumentException.class, () -> ExpeditionLayout.at(320, 239));
    }
}
