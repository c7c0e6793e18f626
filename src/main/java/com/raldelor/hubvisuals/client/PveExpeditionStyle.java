/*
 * Computes an overlay layout in the screen's upper right: three colored rectangles and an optional
 * right-aligned label. Callers pass the screen size and the label's measured size. Undersized
 * screens or panels yield the shared empty layout, and a label that does not fit is dropped while
 * the rectangles remain.
 */
package com.raldelor.hubvisuals.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PveExpeditionStyle {
	public static final String TEXT = "PvE Expedition";
	public static final int CYAN = 0xB331D7D7;
	public static final int GOLD = 0xE6E5B55A;
	public static final int LABEL_GOLD = 0xFFE5B55A;

	public record Rect(int left, int top, int right, int bottom, int argb) {
		public Rect {
			if (left < 0 || top < 0 || right <= left || bottom <= top) throw new IllegalArgumentException("Nonempty nonnegative rectangle required");
		}
	}

	public record Label(String text, int x, int y, int width, int height, int argb) {
		public Label {
			Objects.requireNonNull(text);
			if (x < 0 || y < 0 || width <= 0 || height <= 0) throw new IllegalArgumentException("Positive measured label bounds required");
		}
	}

	public record Layout(List<Rect> rectangles, List<Label> labels) {
		public Layout {
			// List.copyOf makes the layout immutable and rejects null elements.
			rectangles = List.copyOf(rectangles);
			labels = List.copyOf(labels);
		}
	}

	private static final Layout EMPTY = new Layout(List.of(), List.of());

	private PveExpeditionStyle() {
	}

	public static Layout layout(int screenWidth, int screenHeight, int labelWidth, int labelHeight) {
		if (screenWidth < 96 || screenHeight < 80) return EMPTY;
		// For example, 1920x1080 gives margin min(12, 24) = 12 and right 1908. Width is min(160,
		// 1908 - 1280) = 160, so left is 1748. Top is 96 and available is 360 - 96 = 264.
		int margin = Math.max(2, Math.min(12, screenWidth / 80));
		int right = screenWidth - margin;
		// Width is capped at 160 and by the gap between the right edge and the start of the
		// screen's right third.
		int width = Math.min(160, right - (screenWidth - screenWidth / 3));
		if (width < 12) return EMPTY;
		int left = right - width;
		int top = Math.max(2, Math.min(96, screenHeight / 6));
		int limit = screenHeight / 3;
		int available = limit - top;
		if (available < 6) return EMPTY;
		// For 1920x1080 the accent is min(2, 1080 / 320 = 3) = 2 and the panel height is min(264,
		// 24) = 24.
		int accentWidth = Math.min(2, Math.max(1, Math.min(screenWidth, screenHeight) / 320));
		int panelHeight = Math.min(available, Math.max(6, Math.min(24, screenHeight / 18)));
		List<Rect> rectangles = new ArrayList<>(3);
		rectangles.add(new Rect(left, top, right, top + accentWidth, CYAN));
		rectangles.add(new Rect(right - accentWidth, top, right, top + panelHeight, CYAN));
		int goldWidth = Math.min(8, width / 3);
		int textTop = top + accentWidth + 1;
		rectangles.add(new Rect(left, textTop, left + goldWidth, textTop + 2, GOLD));
		// The text band starts 1px below the gold bar, which ends at top + accentWidth + 3. For
		// 1920x1080 this is 102, leaving 18px before the panel bottom at 120.
		int textBottom = top + accentWidth + 4;
		// The label is only placed when its measured size fits inside the panel, 4px in from its sides.
		if (labelWidth <= 0 || labelHeight <= 0 || labelWidth > width - 8 || labelHeight > top + panelHeight - textBottom) return new Layout(rectangles, List.of());
		// The label is right-aligned 4px inside the right edge. A width of 80 at right 1908 gives
		// x 1824.
		return new Layout(rectangles, List.of(new Label(TEXT, right - 4 - labelWidth, textBottom, labelWidth, labelHeight, LABEL_GOLD)));
	}
}
