/*
 * Once per process, on a client tick after the game has finished loading, checks the selected
 * resource packs against HudPackOrder.repair. If the order must change, it sets the new selection,
 * checks that it was kept, and starts an asynchronous reload. When the reload ends, the client
 * thread saves the new option list or puts back the original, but only if nothing else changed the
 * selection meanwhile. A failure while checking puts back the originals only when the options are
 * still untouched.
 */
package com.raldelor.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.LoggerFactory;

public final class HudPackPriority {
  /**
   * Static, so the check runs once per process even when it fails or the repair is refused.
   */
  private static boolean checked;
  private HudPackPriority() {}

  public static void tick(ClientTickEvent.Post event) {
    Minecraft minecraft = Minecraft.getInstance();
    // Set before any work, so an exception below does not lead to a retry on the next tick.
    if (checked || !minecraft.isGameLoadFinished()) return;
    checked = true;
    PackRepository repository = minecraft.getResourcePackRepository();
    // Snapshots taken before any change, used both for rollback and for detecting other changes
    // during the reload.
    List<String> original = List.copyOf(repository.getSelectedIds());
    List<String> originalOptions = List.copyOf(minecraft.options.resourcePacks);
    try {
      List<String> repaired = HudPackOrder.repair(original);
      // An unchanged order skips the resource reload entirely.
      if (repaired.equals(original)) {
        LoggerFactory.getLogger("PrimalRealmsHudPriority").info(
            "Managed HUD priority already valid or not selected; no reload");
        return;
      }
      repository.setSelected(repaired);
      // A selection that was not kept is thrown and handled by the catch block, which rolls it
      // back.
      if (!List.copyOf(repository.getSelectedIds()).equals(repaired))
        throw new IllegalStateException("Repository did not retain requested priority");
      // The completion handler is queued through minecraft.execute, so the options and repository
      // are read and changed on the client thread.
      minecraft.reloadResourcePacks().whenComplete((ignored, error) ->
          minecraft.execute(() -> {
            // Only accept the result if nothing else changed the selection while reloading.
            if (List.copyOf(repository.getSelectedIds()).equals(repaired)
                && minecraft.options.resourcePacks.equals(originalOptions)) {
              // A failed reload puts back both the repository selection and the saved option list.
              if (error != null) {
                restore(minecraft, original, originalOptions);
                LoggerFactory.getLogger("PrimalRealmsHudPriority")
                    .warn("HUD priority reload failed; original selection restored; restart needed");
              } else {
                // Rebuilds the option list from the new selection, leaving out fixed-position
                // packs, before saving.
                minecraft.options.resourcePacks.clear();
                for (Pack pack : repository.getSelectedPacks()) {
                  if (!pack.isFixedPosition()) minecraft.options.resourcePacks.add(pack.getId());
                }
                minecraft.options.save();
                LoggerFactory.getLogger("PrimalRealmsHudPriority")
                    .info("Managed HUD moved above mod resources; reload completed and options save requested");
              }
            } else LoggerFactory.getLogger("PrimalRealmsHudPriority").warn(
                "Pack selection changed during reload; repair not accepted; intervening selection retained");
          }));
    } catch (RuntimeException invalid) {
      // Rolls back only if the options are still as first read, so a change made by something else
      // is not overwritten.
      if (minecraft.options.resourcePacks.equals(originalOptions))
        restore(minecraft, original, originalOptions);
      LoggerFactory.getLogger("PrimalRealmsHudPriority").warn("HUD priority was not accepted after validation failure");
    }
  }

  /**
   * Any failure here is logged and not rethrown, because this runs inside the catch block and the
   * reload callback.
   */
  private static void restore(Minecraft minecraft, List<String> original, List<String> originalOptions) {
    try {
      minecraft.getResourcePackRepository().setSelected(original);
      minecraft.options.resourcePacks.clear();
      minecraft.options.resourcePacks.addAll(originalOptions);
      minecraft.options.save();
    } catch (RuntimeException ignored) {
      LoggerFactory.getLogger("PrimalRealmsHudPriority").warn(
          "Selection recovery could not complete; restart with recorded options needed");
    }
  }
}
