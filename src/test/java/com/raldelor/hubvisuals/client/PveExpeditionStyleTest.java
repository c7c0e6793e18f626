/*
 * Checks PveExpeditionStyle.layout for a screen size and a label size: on 1920 by 1080 it returns
 * three rectangles and one label, a label 153 wide is dropped while the rectangles stay, and a
 * screen 95 wide or 79 tall gets nothing.
 */
package com.raldelor.hubvisuals.client;

import static com.raldelor.hubvisuals.client.PveExpeditionStyle.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class PveExpeditionStyleTest {
    @Test
    void layoutPlacesPanelAndLabelWhenItFits() {
        var layout = layout(1920, 1080, 100, 9);
        assertEquals(List.of(new Rect(1748, 96, 1908, 98, CYAN), new Rect(1906, 96, 1908, 120, CYAN),
                new Rect(1748, 99, 1756, 101, GOLD)), layout.rectangles());
        assertEquals(List.of(new Label(TEXT, 1804, 102, 100, 9, LABEL_GOLD)), layout.labels());
        assertEquals(List.of(), layout(1920, 1080, 153, 9).labels());
        assertEquals(3, layout(1920, 1080, 153, 9).rectangles().size());
        assertEquals(List.of(), layout(95, 600, 10, 9).rectangles());
        assertEquals(List.of(), layout(600, 79, 10, 9).rectangles());
    }
}
