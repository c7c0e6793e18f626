/*
 * Checks TabBossClearance: between begin calls it records the lowest boss bar drawn for that
 * frame's owner, and fit scales and shifts the tab list, its rows split into columns, to fit in
 * the space left below.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TabBossClearanceTest {
    @Test
    void tracksLowestBarOfCurrentFrameOnly() {
        Object a = new Object(), b = new Object();
        TabBossClearance.begin(a);
        TabBossClearance.bar(a, 20);
        TabBossClearance.bar(b, 100);
        TabBossClearance.bar(a, 10);
        // Only owner a's bars count: the lower one, at 20, gives a bottom of 25.
        assertEquals(25, TabBossClearance.bottom(a));
        assertEquals(0, TabBossClearance.bottom(b));
        // A new begin drops the earlier frame's bars.
        TabBossClearance.begin(b);
        assertEquals(0, TabBossClearance.bottom(a));
        assertEquals(0, TabBossClearance.bottom(b));
    }

    @Test
    void fitScalesBelowBars() {
        assertEquals(new TabBossClearance.Fit(1, 0), TabBossClearance.fit(0, 240, 20, 0, 0, true, true));
        // 20 rows + 2 header lines = 200 tall; 191 px free.
        var fit = TabBossClearance.fit(40, 240, 20, 2, 0, false, false);
        assertEquals(191f / 200, fit.scale(), 1e-6f);
        assertEquals(45 - 9 * 191f / 200, fit.translateY(), 1e-4f);
        // 45 rows: 3 columns of 15 (137 tall); 200 rows cap at 80: 4 columns of 20 (182 tall).
        assertEquals(51f / 137, TabBossClearance.fit(40, 100, 45, 0, 0, false, false).scale(), 1e-6f);
        assertEquals(51f / 182, TabBossClearance.fit(40, 100, 200, 0, 0, false, false).scale(), 1e-6f);
    }
}
