/*
 * Finds a 20 px tall spot for a quality button that keeps an 8 px screen margin and stays clear of
 * every occupied rectangle. Four preferred rows are tried first, each at right, left, then centred
 * x, then every 24 px row from the top; null means nothing fits.
 */
package com.raldelor.graphics.quality;

import java.util.List;

public final class QualityButtonLayout {
	public record Rect(int x, int y, int width, int height) {
		/**
		 * Rectangles less than 2 px apart count as overlapping; for example, one spanning x 0–100
		 * overlaps one starting at x=101.
		 */
		boolean overlaps(Rect other) {
			return x < other.x + other.width + 2 && x + width + 2 > other.x
					&& y < other.y + other.height + 2 && y + height + 2 > other.y;
		}
	}

	private QualityButtonLayout() {
	}

	public static Rect find(int screenWidth, int screenHeight, List<Rect> occupied) {
		// Width is 140, shrunk on narrow screens; for example, `screenWidth` 120 gives 104. Below
		// 96 wide, or on a screen under 48 tall, nothing is placed.
		int width = Math.min(140, screenWidth - 16);
		if (width < 96 || screenHeight < 48) return null;
		int right = screenWidth - width - 8;
		int centered = (screenWidth - width) / 2;
		for (int y : new int[] {screenHeight - 40, 8, 32, screenHeight - 64}) {
			for (int x : new int[] {right, 8, centered}) {
				Rect candidate = new Rect(x, y, width, 20);
				if (free(candidate, screenWidth, screenHeight, occupied)) return candidate;
			}
		}
		// Fall back to scanning every row from the top
		for (int y = 8; y <= screenHeight - 28; y += 24) {
			for (int x : new int[] {right, 8, centered}) {
				Rect candidate = new Rect(x, y, width, 20);
				if (free(candidate, screenWidth, screenHeight, occupied)) return candidate;
			}
		}
		return null;
	}

	private static boolean free(Rect rect, int screenWidth, int screenHeight, List<Rect> occupied) {
		return rect.x >= 8 && rect.y >= 8 && rect.x + rect.width <= screenWidth - 8
				&& rect.y + 20 <= screenHeight - 8 && occupied.stream().noneMatch(rect::overlaps);
	}
}
