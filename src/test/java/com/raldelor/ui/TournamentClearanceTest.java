/*
 * Checks TournamentClearance.fit: a box clear of the centre square keeps its place and scale, one
 * over it is moved near the top left and shrunk to the room there, and null means nothing fits.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raldelor.ui.TournamentClearance.Fit;
import org.junit.jupiter.api.Test;

class TournamentClearanceTest {
    @Test
    void keepsClearBoxElseMovesAndShrinks() {
        assertEquals(new Fit(10, 100, 1), TournamentClearance.fit(400, 300, 0, false, 10, 100, 1, 0, 0, 50, 50));
        // Over the centre square: moved to (4, 5); 135x100 space gives scale min(2, 1.35, 2).
        var fit = TournamentClearance.fit(400, 159, 0, false, 200, 79, 2, 0, 0, 100, 50);
        assertEquals(4f, fit.x());
        assertEquals(5f, fit.y());
        assertEquals(1.35f, fit.scale(), 1e-6f);
        // The footer pushes the fallback top to 87.
        assertEquals(new Fit(4, 87, 1), TournamentClearance.fit(400, 300, 0, true, 200, 150, 1, 0, 0, 50, 50));
        // Null comes back for a screen 130 wide or 54 tall, or for a zero scale.
        assertNull(TournamentClearance.fit(130, 300, 0, false, 65, 150, 1, 0, 0, 50, 50));
        assertNull(TournamentClearance.fit(400, 54, 0, false, 10, 0, 1, 0, 0, 1, 1));
        assertNull(TournamentClearance.fit(400, 300, 0, false, 10, 100, 0, 0, 0, 50, 50));
    }
}
