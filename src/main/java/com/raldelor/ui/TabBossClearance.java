package com.raldelor.ui;

/** Keeps the tab list clear of boss bars. */
public final class TabBossClearance {
    /**
     * Clearance is tracked for one frame owner at a time; bars reported by other owners are
     * ignored.
     */
    private static Object frame; private static int bottom;

    private TabBossClearance() {}
    public static void begin(Object owner) { frame = owner; bottom = 0; }
    public static void bar(Object owner, int barBottom) {
        // Keeps the lowest bar bottom plus a 5-pixel gap.
        if (frame == owner) bottom = Math.max(bottom, barBottom + 5);
    }
    public static int bottom(Object owner) { return frame == owner ? bottom : 0; }

    public record Fit(float scale, float translateY) {}

    /**
     * Scales the tab list so it fits between the lowest boss bar and the
     * bottom of the screen.
     */
    public static Fit fit(int bottom, int screenHeight, int renderedRowSpan,
            int headerLines, int footerLines, boolean hasHeader, boolean hasFooter) {
        if (bottom <= 0) return new Fit(1, 0);
        // Capped at 80 rows. For example, 45 rows split into 3 columns of 15.
        int rows = Math.clamp(renderedRowSpan, 0, 80);
        // Split the rows into the fewest columns holding at most 20 rows each.
        int columns = 1, perColumn = rows;
        while (perColumn > 20) perColumn = (rows + ++columns - 1) / columns;
        long tabHeight = 2L + perColumn * 9L + Math.max(0, headerLines) * 9L
                + Math.max(0, footerLines) * 9L + (hasHeader ? 1 : 0)
                + (hasFooter ? 1 : 0);
        float safeTop = bottom + 5f;
        // Never above 1. With safeTop 45, height 240 and a tab height of 200: 191 / 200 ≈ 0.955.
        float scale = (float) Math.min(1, Math.max(1f, screenHeight - 4f - safeTop)
                / Math.max(1.0, tabHeight));
        float baseTop = safeTop - 9f * scale;
        return new Fit(scale, baseTop);
    }
}
