/*
 * Reorders a list of resource pack ids so that mod resource packs come before the first managed
 * HUD pack. repair checks the input and returns an unchanged copy when no managed pack is present
 * or every mod pack already comes before it. Otherwise it gathers all mod packs, keeping their
 * relative order, and inserts them just before the first managed pack.
 */
package com.raldelor.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class HudPackOrder {
  private HudPackOrder() {}

  private static final Set<String> MANAGED = Set.of(
      "file/PrimalRealms-JungleExpedition-26.3-sharp1.zip",
      "file/PrimalRealms-v102-SmoothHUD.zip");

  private static boolean mod(String id) {
    return id.equals("mod_resources") || id.startsWith("mod/");
  }

  // Moves mod resource packs in front of the first managed HUD pack so the HUD pack takes priority.
  public static List<String> repair(List<String> ids) {
    Objects.requireNonNull(ids);
    HashSet<String> seen = new HashSet<>();
    int firstHud = -1;
    int lastMod = -1;
    for (int i = 0; i < ids.size(); i++) {
      String id = Objects.requireNonNull(ids.get(i));
      // Null or duplicate ids throw, so a bad selection is never reordered.
      if (!seen.add(id)) throw new IllegalArgumentException("Duplicate pack ID");
      if (firstHud < 0 && MANAGED.contains(id)) firstHud = i;
      if (mod(id)) lastMod = i;
    }
    // Example: [a, hud, mod/x] has firstHud 1 and lastMod 2, so it becomes [a, mod/x, hud].
    // [mod/x, hud] comes back unchanged.
    if (firstHud < 0 || lastMod < firstHud) return List.copyOf(ids);

    ArrayList<String> mods = new ArrayList<>();
    ArrayList<String> nonMods = new ArrayList<>();
    for (String id : ids) {
      if (mod(id)) mods.add(id); else nonMods.add(id);
    }
    int insert = 0;
    while (insert < nonMods.size() && !MANAGED.contains(nonMods.get(insert))) insert++;
    // Insert is where the first managed pack sits among the non-mod ids; it equals the size when
    // none remains.
    nonMods.addAll(insert, mods);
    return List.copyOf(nonMods);
  }
}
