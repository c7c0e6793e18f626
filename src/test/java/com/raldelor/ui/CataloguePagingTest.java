/*
 * Checks that CataloguePaging.rebase keeps a page's first entry visible when the page size
 * changes, clamping bad or overflowing input, and that pages never returns fewer than one page.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CataloguePagingTest {
    @Test
    void rebaseKeepsFirstEntryAndClamps() {
        // Page 3 of size 10 starts at entry 30, which falls on page 1 at size 20. Page 9 starts at
        // 90, past 50 entries, so it clamps to the last page, 2.
        assertEquals(1, CataloguePaging.rebase(3, 10, 20, 100));
        assertEquals(2, CataloguePaging.rebase(9, 10, 20, 50));
        assertEquals(4, CataloguePaging.rebase(Integer.MAX_VALUE, Integer.MAX_VALUE, 1, 5));
        assertEquals(0, CataloguePaging.rebase(-1, 10, 20, 100));
        assertEquals(0, CataloguePaging.rebase(3, 0, 20, 100));
        assertEquals(0, CataloguePaging.rebase(3, 10, 20, 0));
        assertEquals(1, CataloguePaging.pages(0, 10));
        assertEquals(3, CataloguePaging.pages(21, 10));
    }
}
