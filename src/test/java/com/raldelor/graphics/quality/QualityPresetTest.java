/*
 * Checks how each QualityPreset rewrites an ordered resource-pack list. HIGH inserts PATRIX_ID at
 * index 1 when it is absent, LIGHT removes it, and OFF returns the list unchanged, duplicates
 * included.
 */
package com.raldelor.graphics.quality;

import static com.raldelor.graphics.quality.QualityPreset.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class QualityPresetTest {
    @Test
    void packsPlacePatrixPerPreset() {
        assertEquals(List.of("vanilla", PATRIX_ID, "file/a"), HIGH.packs(List.of("vanilla", "file/a")));
        // With a single pack, index 1 is the end of the list.
        assertEquals(List.of("vanilla", PATRIX_ID), HIGH.packs(List.of("vanilla")));
        // Duplicates collapse to one entry at the first old index.
        assertEquals(List.of("file/b", PATRIX_ID, "file/a"), HIGH.packs(List.of("file/b", PATRIX_ID, "file/a", PATRIX_ID)));
        // LIGHT drops PATRIX_ID and keeps the remaining packs in their order.
        assertEquals(List.of("vanilla", "file/a"), LIGHT.packs(List.of("vanilla", PATRIX_ID, "file/a")));
        // OFF leaves even duplicate entries as they were.
        assertEquals(List.of(PATRIX_ID, PATRIX_ID), OFF.packs(List.of(PATRIX_ID, PATRIX_ID)));
    }
}
