/*
 * Decides whether a worn helmet counts as closed and whether a named model part belongs to the set
 * that a helmet hides. closedHelmet needs the helmet id to appear in CLOSED with exactly the given
 * material. covered checks a part name against the fixed COVERED set. The two checks are
 * independent, and callers combine them.
 */
package com.raldelor.ui;

import java.util.Map;
import java.util.Set;

public final class HelmetAccessoryVisibility {
  private HelmetAccessoryVisibility() {}

  /**
   * Maps each helmet item id to the one material id accepted for it; a helmet missing from this
   * map is never closed.
   */
  private static final Map<String, String> CLOSED = Map.ofEntries(
      Map.entry("minecraft:leather_helmet", "minecraft:leather"),
      Map.entry("minecraft:copper_helmet", "minecraft:copper"),
      Map.entry("minecraft:chainmail_helmet", "minecraft:chainmail"),
      Map.entry("minecraft:iron_helmet", "minecraft:iron"),
      Map.entry("minecraft:diamond_helmet", "minecraft:diamond"),
      Map.entry("minecraft:golden_helmet", "minecraft:gold"),
      Map.entry("minecraft:netherite_helmet", "minecraft:netherite"),
      Map.entry("minecraft:turtle_helmet", "minecraft:turtle_scute"));

  private static final Set<String> COVERED = Set.of(
      "hair_crest_base", "hair_crest_mid", "hair_crest_upper", "hair_crest_forelock",
      "hair_bow_knot", "hair_bow_loop_l", "hair_bow_loop_r", "cute_hair_bow",
      "hair_tuft_1", "hair_tuft_2", "hair_tuft_3",
      "royal_gold_crown", "royal_tiara_band", "royal_tiara_gem",
      "netherite_helm", "netherite_horn_l", "netherite_horn_r",
      "diamond_helm_top");

  /**
   * Spectator mode, an unworn helmet, the feature being off or a null id all give false. Otherwise
   * the material must match exactly, so an iron helmet passed "minecraft:gold" gives false, and a
   * null material gives false.
   */
  public static boolean closedHelmet(String helmet, String material,
      boolean worn, boolean enabled, boolean spectator) {
    if (spectator || !worn || !enabled || helmet == null) return false;
    String expected = CLOSED.get(helmet);
    return expected != null && expected.equals(material);
  }

  /**
   * The null check is needed because sets from Set.of throw NullPointerException on
   * contains(null).
   */
  public static boolean covered(String selector) {
    return selector != null && COVERED.contains(selector);
  }
}
