/*
 * Runs the fresh-world policy setup from a ServerAboutToStartEvent handler. After checking
 * server-thread ownership and refusing any pending marker, it captures a freshness proof, loads
 * the preset for the given hash and snapshots the registry. It then installs the preset's bound
 * bundle with a validator that rechecks the proof and the registry before delegating to the
 * preset.
 */
package com.raldelor.singleplayer;

import com.raldelor.storage.DirectoryDurability;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Minimal ServerAboutToStart composition for the fresh policy transaction. */
public final class FreshSingleplayerSetup {
  private FreshSingleplayerSetup() {}

  public static void prepare(final ServerAboutToStartEvent event, final String presetSha256)
      throws IOException {
    final MinecraftServer server = event.getServer();
    if (!server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server) {
      throw new IOException("Actual AboutToStart ownership required");
    }
    final Path root = server.getWorldPath(LevelResource.ROOT).toRealPath();
    // This runs before the freshness check, so an interrupted setup blocks startup even for a
    // world that is no longer fresh.
    FreshPolicyTransaction.refusePending(root);
    final Optional<FreshSingleplayerProof> proof = FreshSingleplayerProof.capture(server);
    // A non-fresh or unclaimed world returns quietly with nothing written.
    if (proof.isEmpty()) {
      return;
    }
    final FreshSingleplayerProof freshProof = proof.orElseThrow();
    final NewWorldPolicyPreset preset = NewWorldPolicyPreset.load(presetSha256);
    final NewWorldRegistryPreflight.Captured registry = NewWorldRegistryPreflight.capture(server);
    FreshPolicyTransaction.install(
        freshProof,
        preset.bind(root, registry),
        (policyRoot, bundle) -> {
          freshProof.recheck();
          final NewWorldRegistryPreflight.Captured current = NewWorldRegistryPreflight.capture(server);
          if (!registry.equals(current)) {
            throw new IOException("Registry/cohort changed during new-world setup");
          }
          preset.validateBound(policyRoot, bundle, current);
        },
        DirectoryDurability::force);
  }
}
