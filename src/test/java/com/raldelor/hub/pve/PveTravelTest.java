/*
 * Checks the value types of PveTravel at their edges. These are Point's coordinate and dimension
 * limits, inclusive Bounds and their ordering, and Circle containment near the world edge and body
 * fitting. It also covers the Policy envelope, boundedEnvelope sizes and Session identity.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.PveTravel.*;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class PveTravelTest {
    @Test
    void pointsBoundsAndCirclesStayInWorld() {
        assertThrows(IllegalArgumentException.class, () -> new Point("minecraft:overworld", Integer.MIN_VALUE, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Point("minecraft:overworld", 0, 4097, 0));
        assertThrows(IllegalArgumentException.class, () -> new Point(" ", 0, 0, 0));
        var bounds = new Bounds(-5, 5, 0, 10, -5, 5);
        // Bounds include their maxima: x 5 and y 10 lie inside, but x 6 does not.
        assertTrue(bounds.contains(new Point("d", 5, 10, -5)));
        assertFalse(bounds.contains(new Point("d", 6, 10, -5)));
        assertThrows(IllegalArgumentException.class, () -> new Bounds(1, 0, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Bounds(0, 0, -4097, 0, 0, 0));

        var edge = new Circle(29_000_000, 0, 1_000_000);
        // The circle's east edge is exactly 30,000,000, which counts as inside. Moving the centre
        // one block further puts the edge at 30,000,001, and that is refused.
        assertTrue(edge.contains(30_000_000, 0));
        assertFalse(edge.contains(-29_000_000, 0));
        assertThrows(IllegalArgumentException.class, () -> new Circle(29_000_001, 0, 1_000_000));
        var small = new Circle(10, 10, 1);
        // Both bodies have the same size against a unit circle at 10, 10, but only the first
        // placement fits. A NaN coordinate is refused.
        assertTrue(small.bodyInside(9.7, 10.3, 10.3, 10.7));
        assertFalse(small.bodyInside(9.7, 9.7, 10.3, 10.3));
        assertFalse(small.bodyInside(Double.NaN, 10.3, 10.3, 10.7));
    }

    @Test
    void policyEnvelopeAndSession() {
        new Policy("r1", "minecraft:overworld", 100, -64, 320, 8, 600, 20, 200, 5_000L, 64, 4);
        assertThrows(IllegalArgumentException.class,
                () -> new Policy("r1", "minecraft:the_nether", 100, -64, 320, 8, 600, 20, 200, 5_000L, 64, 4));
        assertThrows(IllegalArgumentException.class,
                () -> new Policy("r1", "minecraft:overworld", 100, -64, 320, 257, 600, 20, 200, 5_000L, 64, 4));
        assertTrue(PveTravel.boundedEnvelope(0, 0, 0, 0.6, 1.8, 0.6));
        // Fourteen on each side passes, while fifteen on the first side fails, as do a zero size
        // and a NaN size.
        assertTrue(PveTravel.boundedEnvelope(0, 0, 0, 14, 14, 14));
        assertFalse(PveTravel.boundedEnvelope(0, 0, 0, 15, 14, 14));
        assertFalse(PveTravel.boundedEnvelope(0, 0, 0, 0, 1, 1));
        assertFalse(PveTravel.boundedEnvelope(0, 0, 0, Double.NaN, 1, 1));

        UUID actor = UUID.randomUUID();
        Object player = new Object(), connection = new Object(), level = new Object();
        var session = new Session(actor, player, connection, level, 1);
        // Session.same ignores the tick but tells a different player object apart.
        assertTrue(session.same(new Session(actor, player, connection, level, 99)));
        assertFalse(session.same(new Session(actor, new Object(), connection, level, 1)));
    }
}
