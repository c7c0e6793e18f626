/*
 * Checks that recover turns a NaN angle into 0.0 only when the other three arguments are all zero;
 * 1e-9 in the third keeps NaN, and 0.5 is returned as given.
 */
package com.raldelor.compat.alexsmobs;

import static com.raldelor.compat.alexsmobs.StationaryJumpAngle.recover;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StationaryJumpAngleTest {
    @Test
    void zeroPitchOnlyForStillNaN() {
        assertEquals(0.0, recover(Double.NaN, 0, 0, 0));
        assertEquals(Double.NaN, recover(Double.NaN, 0, 1e-9, 0));
        assertEquals(0.5, recover(0.5, 0, 0, 0));
    }
}
