/*
 * Returns the first 20 px high shortcut slot, trying left then right at y 8, y 30 and near the
 * bottom, that keeps a 2 px gap from every occupied slot, or null if none fits.
 */
package com.raldelor.ui;

import java.util.List;

/** Finds the first shortcut slot that overlaps none of the occupied slots. */
final class MenuShortcutLayout {
    record Slot(int x, int y, int width, int height) {
        boolean overlaps(Slot other) {
            // The 2 px padding makes near neighbours count as overlapping: a slot spanning x 0 to
            // 100 overlaps one starting at 101, but not one starting at 102.
            return x < other.x + other.width + 2
                    && x + width + 2 > other.x
                    && y < other.y + other.height + 2
                    && y + height + 2 > other.y;
        }
    }

    static Slot find(int width, int height, List<Slot> occupied) {
        int widgetWidth = Math.min(112, width - 16);
        // Gives up on screens narrower than 96 px or shorter than 48 px.
        if (widgetWidth < 80 || height < 48) return null;
        int[] ys = {8, 30, height - 40};
        for (int y : ys) {
            for (int x : new int[]{8, width - widgetWidth - 8}) {
                var slot = new Slot(x, y, widgetWidth, 20);
                // A candidate must also end at least 8 px above the bottom edge.
                if (y + 20 <= height - 8 && occupied.stream().noneMatch(slot::overlaps)) return slot;
            }
        }
        return null;
    }

    private MenuShortcutLayout() {}
}
