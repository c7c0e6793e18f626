package com.raldelor.graphics.quality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.raldelor.graphics.quality.QualityButtonLayout.Rect;
import java.util.List;
import org.junit.jupiter.api.Test;

class QualityButtonLayoutTest {
    @Test
    void findsPreferredThenScannedSlot() {
        assertEquals(new Rect(252, 260, 140, 20), QualityButtonLayout.find(400, 300, List.of()));
        assertEquals(new Rect(8, 260, 140, 20), QualityButtonLayout.find(400, 300, List.of(new Rect(252, 260, 140, 20))));
        // A bottom row 1 px short of the right slot still blocks it (2 px gap), so the top row wins.
        assertEquals(new Rect(252, 8, 140, 20), QualityButtonLayout.find(400, 300, List.of(new Rect(0, 259, 251, 22))));
        // All preferred rows taken: the row scan finds y 104.
        assertEquals(new Rect(252, 104, 140, 20), QualityButtonLayout.find(400, 300,
                List.of(new Rect(0, 0, 400, 80), new Rect(0, 200, 400, 100))));
        assertNull(QualityButtonLayout.find(400, 300, List.of(new Rect(0, 0, 400, 300))));
        assertNull(QualityButtonLayout.find(111, 300, List.of()));
        assertNull(QualityButtonLayout.find(400, 47, List.of()));
    }
}
