/*
 * Checks PveGateSurface against the client's PVE portal geometry. The table has exactly one entry
 * per surface cell, every cell maps to a block id, and eleven of those ids are lamps. A few fixed
 * points check single entries and positions outside the table.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hubvisuals.client.HubPortalGeometry;
import org.junit.jupiter.api.Test;

class PveGateSurfaceTest {
    @Test
    void frameMatchesPortalAperture() {
        var cells = HubPortalGeometry.surfaceCells(HubPortalGeometry.Key.PVE);
        assertEquals(cells.size(), PveGateSurface.size());
        int lamps = 0;
        for (var cell : cells) {
            String id = PveGateSurface.expected(cell.x(), cell.y(), cell.z());
            assertNotNull(id, cell.toString());
            if (id.equals("primalrealms_hub:pve_surface_lamp")) lamps++;
        }
        assertEquals(11, lamps);
        // At x -700, y 243 is a lamp and the cell above it is glass.
        assertEquals("primalrealms_hub:pve_surface_lamp", PveGateSurface.expected(-700, 243, 689));
        assertEquals("primalrealms_hub:pve_surface_glass", PveGateSurface.expected(-700, 244, 689));
        assertNull(PveGateSurface.expected(-706, 252, 689));
        assertNull(PveGateSurface.expected(-700, 243, 690));
    }
}
