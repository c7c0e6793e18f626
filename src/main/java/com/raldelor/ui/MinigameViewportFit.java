/*
 * Checks whether a layer, placed at the viewport centre plus an offset and scaled, keeps its local
 * bounds 4 px inside every edge; if so the inputs are returned unchanged. Otherwise the scale is
 * reduced just enough to fit and the position is clamped inside the margins, then converted back
 * to an offset. Degenerate input returns null.
 */
package com.raldelor.ui;

/** Keeps a scaled gameplay layer inside the viewport, keeping the original offset and scale whenever they fit. */
public final class MinigameViewportFit {
    private MinigameViewportFit() {}

    public record Fit(float offsetX, float offsetY, float scale) {}

    public static Fit fit(int viewportWidth, int viewportHeight, float offsetX, float offsetY, float scale, float localMinX, float localMinY, float localMaxX, float localMaxY) {
        // Null for viewports of 8 px or less, non-finite values, non-positive scale, or empty or
        // inverted bounds.
        if (viewportWidth <= 8
                || viewportHeight <= 8
                || !Float.isFinite(offsetX)
                || !Float.isFinite(offsetY)
                || !Float.isFinite(scale)
                || scale <= 0f
                || !Float.isFinite(localMinX)
                || !Float.isFinite(localMinY)
                || !Float.isFinite(localMaxX)
                || !Float.isFinite(localMaxY)
                || localMaxX <= localMinX
                || localMaxY <= localMinY) {
            return null;
        }
        // Integer division: a 101 px viewport has centre 50.
        double centreX = viewportWidth / 2;
        double centreY = viewportHeight / 2;
        // For odd sizes the origin moves back by one scaled unit; the same term is added back when
        // forming the returned offset.
        double baseLeft = centreX + offsetX - scale * (viewportWidth & 1);
        double baseTop = centreY + offsetY - scale * (viewportHeight & 1);
        if (baseLeft + scale * localMinX >= 4.0
                && baseLeft + scale * localMaxX <= viewportWidth - 4.0
                && baseTop + scale * localMinY >= 4.0
                && baseTop + scale * localMaxY <= viewportHeight - 4.0) return new Fit(offsetX, offsetY, scale);

        // Never enlarges. Example: a 200 by 100 viewport and bounds 0 to 400 by 0 to 50 at scale 1
        // give min(1, 192 / 400, 92 / 50) = 0.48.
        double fitScale = Math.min(scale, Math.min(
                (viewportWidth - 8.0) / (localMaxX - localMinX),
                (viewportHeight - 8.0) / (localMaxY - localMinY)));
        double left = centreX + offsetX - fitScale * (viewportWidth & 1);
        double top = centreY + offsetY - fitScale * (viewportHeight & 1);
        // In that example the left edge can only be 4 and the right edge 4 + 0.48 * 400 = 196, so
        // left is clamped to 4.
        left = Math.max(4.0 - fitScale * localMinX, Math.min(viewportWidth - 4.0 - fitScale * localMaxX, left));
        top = Math.max(4.0 - fitScale * localMinY, Math.min(viewportHeight - 4.0 - fitScale * localMaxY, top));
        // Inverts the origin formula so the returned offset reproduces the clamped position at the
        // new scale.
        return new Fit(
                (float) (left - centreX + fitScale * (viewportWidth & 1)),
                (float) (top - centreY + fitScale * (viewportHeight & 1)),
                (float) fitScale);
    }
}
