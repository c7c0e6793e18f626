package com.raldelor.ui;

/** A vanilla leg's armour fitted over a monkey leg: the part transform, column-major (MonkeyLegFit). */
public record LegArmorFit(float[] matrix) {}
