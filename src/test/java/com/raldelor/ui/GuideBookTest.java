/*
 * Checks GuideBook.paginate, which wraps the guide's sections into pages bounded by a width,
 * measured by the given function, and by a line count.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class GuideBookTest {
    /**
     * Joins a section's lines across its pages with spaces, so the text can be compared however it
     * was wrapped.
     */
    static String text(List<GuideBook.Page> pages, int section) {
        return pages.stream().filter(p -> p.section() == section)
                .flatMap(p -> p.lines().stream()).collect(Collectors.joining(" "));
    }

    @Test
    void paginatesWrappedSections() {
        // A very large page serves as the unwrapped reference.
        var wide = GuideBook.paginate(100_000, 1_000, String::length);
        var pages = GuideBook.paginate(40, 3, String::length);
        assertEquals("Start here", pages.get(0).title());
        int section = -1, part = 0;
        for (var page : pages) {
            // Sections appear in order with no gaps, and each section's part counter restarts at
            // 0.
            if (page.section() != section) { assertEquals(section + 1, page.section()); section = page.section(); part = 0; }
            assertEquals(part++, page.part());
            assertTrue(page.lines().size() >= 1 && page.lines().size() <= 3);
            for (String line : page.lines()) assertTrue(line.length() <= 40, line);
        }
        // Wrapping loses and splits no words.
        for (int s = 0; s <= section; s++) assertEquals(text(wide, s), text(pages, s));
        // A code point wider than the page still gets its own line.
        for (var page : GuideBook.paginate(1, 50, s -> 2 * s.length()))
            for (String line : page.lines()) assertEquals(1, line.length());
        // Zero lines per page is refused.
        assertThrows(IllegalArgumentException.class, () -> GuideBook.paginate(40, 0, String::length));
    }
}
