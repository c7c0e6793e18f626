/*
 * Places a box given in local units, drawn at origin plus coordinate times scale, so that it stays
 * out of the screen's reserved areas. The requested placement comes back unchanged when clear;
 * otherwise one shrunken upper-left placement is tried, and null means neither fits.
 */
package com.raldelor.ui;

/**
 * Finds a position and scale for a box so that it stays clear of the reserved screen areas,
 * shrinking and moving it to the upper left when the requested placement does not fit.
 */
public final class TournamentClearance {
  private TournamentClearance() {}

  public record Fit(float x, float y, float scale) {}

  public static Fit fit(
      int width,
      int height,
      int topReserved,
      boolean reserveFooter,
      float originX,
      float originY,
      float scale,
      float minX,
      float minY,
      float maxX,
      float maxY) {
    // Rejects non-finite or degenerate input and screens with no room above the 54-pixel bottom
    // band.
    if (width <= 0
        || height <= 54
        || !Float.isFinite(originX)
        || !Float.isFinite(originY)
        || !Float.isFinite(scale)
        || scale <= 0
        || !Float.isFinite(minX)
        || !Float.isFinite(minY)
        || !Float.isFinite(maxX)
        || !Float.isFinite(maxY)
        || maxX <= minX
        || maxY <= minY) return null;
    if (clear(
        width,
        height,
        topReserved,
        reserveFooter,
        originX + minX * scale,
        originY + minY * scale,
        originX + maxX * scale,
        originY + maxY * scale)) return new Fit(originX, originY, scale);
    // Fallback case. Example: width 400, height 300, topReserved 20, no footer, bounds 0..100 by
    // 0..50 at scale 2 give topMargin 25 and scale min(2, 135/100, 221/50) = 1.35 at (4, 25),
    // ending at x 139, just left of the centred band at 140.
    float topMargin = Math.max(Math.max(0, topReserved), reserveFooter ? 82 : 0) + 5;
    float availableWidth = width / 2f - 65f;
    float availableHeight = height - 54f - topMargin;
    if (availableWidth <= 0 || availableHeight <= 0) return null;
    float fitScale =
        Math.min(scale, Math.min(availableWidth / (maxX - minX), availableHeight / (maxY - minY)));
    if (!Float.isFinite(fitScale) || fitScale <= 0) return null;
    float fitX = 4f - minX * fitScale;
    float fitY = topMargin - minY * fitScale;
    return clear(
            width,
            height,
            topReserved,
            reserveFooter,
            4f,
            topMargin,
            fitX + maxX * fitScale,
            fitY + maxY * fitScale)
        ? new Fit(fitX, fitY, fitScale)
        : null;
  }

  private static boolean clear(
      int width,
      int height,
      int topReserved,
      boolean reserveFooter,
      float left,
      float top,
      float right,
      float bottom) {
    // The 0.001 tolerance lets a box ending exactly on the bottom band pass despite float
    // rounding.
    if (left < 0 || top < 0 || right > width || bottom > height - 54f + 0.001f) return false;
    if (topReserved > 0 && top < topReserved + 4f) return false;
    // The footer area x 0..94, y 28..86 applies only when requested; the next check is a 120-wide,
    // 44-tall band centred horizontally below the top reservation.
    if (reserveFooter && overlap(left, top, right, bottom, 0, 28, 94, 86)) return false;
    float reservedTop = Math.max(0, topReserved);
    if (overlap(
        left,
        top,
        right,
        bottom,
        width / 2f - 60f,
        reservedTop,
        width / 2f + 60f,
        reservedTop + 44f)) return false;
    // Keep clear of a small square around the screen centre.
    return !overlap(
        left,
        top,
        right,
        bottom,
        width / 2f - 12f,
        height / 2f - 12f,
        width / 2f + 12f,
        height / 2f + 12f);
  }

  private static boolean overlap(
      float aLeft,
      float aTop,
      float aRight,
      float aBottom,
      float bLeft,
      float bTop,
      float bRight,
      float bBottom) {
    // Strict comparisons, so boxes that only share an edge do not overlap.
    return aLeft < bRight && aRight > bLeft && aTop < bBottom && aBottom > bTop;
  }
}
