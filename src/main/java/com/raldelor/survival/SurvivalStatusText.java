/*
 * Builds the action-bar string from hydration and signed strain; the sign picks the Cold, Heat or
 * Strain label, and the warning flags append suffixes.
 */
package com.raldelor.survival;

/** The action-bar line: water and strain as percentages of their capacities, then any warnings. */
public final class SurvivalStatusText {
    private SurvivalStatusText() {}

    public static String format(int hydration, int hydrationCapacity, int strain, int strainCapacity,
            boolean thirst, boolean cold, boolean heat) {
        // For example, hydration 30 of 120 with strain -45 of 100 and only the cold flag set gives
        // "Water 25% | Cold 45% | Freezing!".
        return "Water " + percent(hydration, hydrationCapacity) + "% | "
                + (strain < 0 ? "Cold " : strain > 0 ? "Heat " : "Strain ") + percent(Math.abs((long) strain), strainCapacity) + "%"
                + (thirst ? " | Thirsty!" : "") + (cold ? " | Freezing!" : "") + (heat ? " | Overheating!" : "");
    }

    private static long percent(long value, int capacity) {
        // Integer division truncates, so 1 of 3 shows 33; a capacity below 1 shows 0 rather than
        // dividing by zero.
        return capacity < 1 ? 0L : value * 100L / capacity;
    }
}
