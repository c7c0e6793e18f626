/*
 * Captures, on the server thread during startup, evidence that the running server hosts an
 * unpublished integrated single-player world that is still uninitialized. The world must also hold
 * no primalrealms directory or pending marker and must have a WorldCreationScope claim. capture
 * returns empty when the world is not fresh or not claimed, and throws when thread ownership, the
 * on-disk root or leftover setup entries are wrong. The captured server, world data, level data,
 * canonical root and claim are compared again on every recheck, which FreshPolicyTransaction calls
 * between its steps.
 */
package com.raldelor.singleplayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Live server-thread proof that the current owned single-player world is still uninitialized. */
public final class FreshSingleplayerProof implements FreshPolicyTransaction.Proof {
  private final MinecraftServer owner;
  private final WorldData data;
  private final ServerLevelData levelData;
  private final Path root;
  private final WorldCreationScope.Claim creation;

  private FreshSingleplayerProof(
      final MinecraftServer owner,
      final WorldData data,
      final ServerLevelData levelData,
      final Path root,
      final WorldCreationScope.Claim creation) {
    this.owner = owner;
    this.data = data;
    this.levelData = levelData;
    this.root = root;
    this.creation = creation;
  }

  /**
   * Fresh means an integrated, unpublished single-player server whose overworld data has not been
   * initialized.
   */
  private static boolean fresh(final MinecraftServer server) {
    return !server.isDedicatedServer()
        && server.isSingleplayer()
        && !server.isPublished()
        && !server.getWorldData().overworldData().isInitialized();
  }

  private static void owner(final MinecraftServer server) throws IOException {
    // Requires the call to run on the server's own thread, and that server to be the one the
    // lifecycle hooks report as current.
    if (server == null || !server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server) {
      throw new IOException("Actual AboutToStart server-thread ownership required");
    }
  }

  public static Optional<FreshSingleplayerProof> capture(final MinecraftServer server)
      throws IOException {
    owner(server);
    if (!fresh(server)) {
      return Optional.empty();
    }
    // toRealPath resolves links and fails if the root is missing; the checks below then require an
    // absolute, named, already-normalized path.
    final Path root = server.getWorldPath(LevelResource.ROOT).toRealPath();
    if (!root.isAbsolute()
        || root.getFileName() == null
        || !root.equals(root.normalize())) {
      throw new IOException("Canonical actual world root required");
    }
    final Optional<WorldCreationScope.Claim> creation =
        WorldCreationScope.claim(root, server.getWorldData());
    // Without a creation claim the world is treated as not new, so setup is skipped rather than
    // refused.
    if (creation.isEmpty()) {
      return Optional.empty();
    }
    // If either entry exists, an earlier or interrupted setup is present, and this throws instead
    // of returning empty.
    for (final String name : new String[] {"primalrealms", FreshPolicyTransaction.PENDING}) {
      try {
        Files.readAttributes(root.resolve(name), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        throw new IOException("Existing configuration or pending setup requires explicit reconciliation");
      } catch (final NoSuchFileException expected) {
        // Absent, as required for a fresh setup.
      }
    }
    final FreshSingleplayerProof proof =
        new FreshSingleplayerProof(
            server, server.getWorldData(), server.getWorldData().overworldData(), root, creation.orElseThrow());
    // Rechecked once at capture, so a proof is never returned in a state that recheck would
    // reject.
    proof.recheck();
    return Optional.of(proof);
  }

  @Override
  public Path root() {
    return root;
  }

  @Override
  public void recheck() throws IOException {
    owner(owner);
    creation.recheck(root, data);
    // Reference comparisons catch a server that swapped its world data or level data object, not
    // only changed fields; the root is resolved again to catch a moved or relinked world.
    if (!fresh(owner)
        || owner.getWorldData() != data
        || data.overworldData() != levelData
        || !root.equals(owner.getWorldPath(LevelResource.ROOT).toRealPath())) {
      throw new IOException("Fresh singleplayer world identity/state changed");
    }
  }
}
