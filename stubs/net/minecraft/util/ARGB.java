// Stand-in for Minecraft's ARGB: packed colour conversions.
package net.minecraft.util;

public class ARGB {
    /** Swaps red and blue. */
    public static int toABGR(int argb) { return argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16; }
}
