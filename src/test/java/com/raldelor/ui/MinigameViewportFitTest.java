/*
 * Checks MinigameViewportFit.fit: a layer whose scaled bounds fit the screen keeps its offset and
 * scale, one that does not is shrunk and moved inside 4 px margins, and bad input gives null.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raldelor.ui.MinigameViewportFit.Fit;
import org.junit.jupiter.api.Test;

class MinigameViewportFitTest {
    @Test
    void keepsFittingLayerAndShrinksOversizedOne() {
        assertEquals(new Fit(10, 20, 2), MinigameViewportFit.fit(800, 600, 10, 20, 2, -50, -50, 50, 50));
        // min(3, 192/100, 92/50) = 1.84, then clamped to the 4 px margins.
        var fit = MinigameViewportFit.fit(200, 100, 0, 0, 3, 0, 0, 100, 50);
        assertEquals(1.84f, fit.scale(), 1e-5f);
        assertEquals(-88f, fit.offsetX(), 1e-4f);
        assertEquals(-46f, fit.offsetY(), 1e-4f);
        // Null comes back for a screen only 8 wide, a NaN offset, a zero scale or empty bounds.
        assertNull(MinigameViewportFit.fit(8, 100, 0, 0, 1, 0, 0, 1, 1));
        assertNull(MinigameViewportFit.fit(100, 100, Float.NaN, 0, 1, 0, 0, 1, 1));
        assertNull(MinigameViewportFit.fit(100, 100, 0, 0, 0, 0, 0, 1, 1));
        assertNull(MinigameViewportFit.fit(100, 100, 0, 0, 1, 1, 0, 1, 1));
    }
}
