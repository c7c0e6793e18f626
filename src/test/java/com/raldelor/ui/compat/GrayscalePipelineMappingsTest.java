/*
 * Checks complete(first, second, src, dst): with src in the first map and dst in the second, src's
 * value is copied under dst into first only, and true is returned. A repeat call returns false,
 * and with dst missing from second it returns false and changes neither map.
 */
package com.raldelor.ui.compat;

import static com.raldelor.ui.compat.GrayscalePipelineMappings.complete;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class GrayscalePipelineMappingsTest {
    @Test
    void copiesSourceAllOrNothing() {
        var first = new HashMap<>(Map.of("src", 1));
        var second = new HashMap<>(Map.of("dst", 9));
        assertTrue(complete(first, second, "src", "dst"));
        assertEquals(Map.of("src", 1, "dst", 1), first);
        assertEquals(Map.of("dst", 9), second);
        assertFalse(complete(first, second, "src", "dst"));

        first = new HashMap<>(Map.of("src", 1));
        second = new HashMap<>(Map.of("other", 2));
        assertFalse(complete(first, second, "src", "dst"));
        assertEquals(Map.of("src", 1), first);
        assertEquals(Map.of("other", 2), second);
    }
}
