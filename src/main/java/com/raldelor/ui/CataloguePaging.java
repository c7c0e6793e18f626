/*
 * Pure paging arithmetic that keeps the same first entry visible when the page size changes.
 */
package com.raldelor.ui;

final class CataloguePaging {
    private CataloguePaging() {}

    static int rebase(int previous, int oldPageSize, int newPageSize, int entries) {
        if (newPageSize < 1 || oldPageSize < 1 || entries < 1) return 0;
        long firstEntry = Math.max(0, previous) * (long) oldPageSize;
        // Example: page 3 of size 10 starts at entry 30; at size 25 that is page 1, capped by last
        // page 2.
        return (int) Math.min(firstEntry / newPageSize, (entries - 1) / newPageSize);
    }

    static int pages(int entries, int pageSize) {
        return Math.max(1, (entries + pageSize - 1) / pageSize);
    }
}
