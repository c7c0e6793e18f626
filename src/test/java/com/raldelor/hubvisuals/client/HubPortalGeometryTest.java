/*
 * Checks the portal outline geometry: how many surface cells each key yields, and which world
 * point perimeter returns for a position along a key's outline, at that key's front Z.
 */
package com.raldelor.hubvisuals.client;

import static com.raldelor.hubvisuals.client.HubPortalGeometry.Key.*;
import static com.raldelor.hubvisuals.client.HubPortalGeometry.perimeter;
import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hubvisuals.client.HubPortalGeometry.Point;
import org.junit.jupiter.api.Test;

class HubPortalGeometryTest {
    @Test
    void cellsAndOutlineFollowAperture() {
        assertEquals(230, HubPortalGeometry.surfaceCells(PVE).size());
        assertEquals(187, HubPortalGeometry.surfaceCells(TRAINER).size());
        double z = FRONTIER.frontZ();
        // Positions -1 and 56 are both accepted and land one block apart at x -809.
        assertEquals(new Point(-809, 218, z), perimeter(FRONTIER, -1));
        assertEquals(new Point(-809, 217, z), perimeter(FRONTIER, 56));
        // PvE's notched top: (13,17) at 30, then in to (11,17) and up to (11,18).
        assertEquals(new Point(-706 + 11, 235 + 17, PVE.frontZ()), perimeter(PVE, 32));
        assertEquals(new Point(-706 + 11, 235 + 18, PVE.frontZ()), perimeter(PVE, 33));
        assertEquals(new Point(-706, 236, PVE.frontZ()), perimeter(PVE, 61 + 62 * 3));
        // A non-finite position throws instead of mapping to a point.
        assertThrows(IllegalArgumentException.class, () -> perimeter(PVE, Double.POSITIVE_INFINITY));
    }
}
