package com.raldelor.singleplayer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.level.storage.WorldData;

/**
 * The client's creation of one new world: opened around the fresh world's first load, with the
 * world's real root and the WorldData it was created with. The integrated server that load starts
 * claims it once at AboutToStart; the claim stays valid only while the scope is open for that same
 * root and WorldData object. At most one scope is open in the process.
 */
public final class WorldCreationScope implements AutoCloseable {
  private static WorldCreationScope open;

  private final Path root;
  private final WorldData data;
  private boolean claimed;

  private WorldCreationScope(final Path root, final WorldData data) {
    this.root = Objects.requireNonNull(root);
    this.data = Objects.requireNonNull(data);
  }

  public static synchronized WorldCreationScope open(final Path root, final WorldData data) {
    if (open != null) {
      throw new IllegalStateException("Another world creation is already open");
    }
    open = new WorldCreationScope(root, data);
    return open;
  }

  /** Empty unless a scope is open, unclaimed, for exactly this root and this WorldData object. */
  public static synchronized Optional<Claim> claim(final Path root, final WorldData data) {
    if (open == null || open.claimed || !open.root.equals(root) || open.data != data) {
      return Optional.empty();
    }
    open.claimed = true;
    return Optional.of(new Claim(open));
  }

  @Override
  public void close() {
    synchronized (WorldCreationScope.class) {
      if (open == this) open = null;
    }
  }

  /** The server's hold on the open creation. */
  public static final class Claim {
    private final WorldCreationScope scope;

    private Claim(final WorldCreationScope scope) {
      this.scope = scope;
    }

    public void recheck(final Path root, final WorldData data) throws IOException {
      synchronized (WorldCreationScope.class) {
        if (open != scope || !scope.root.equals(root) || scope.data != data) {
          throw new IOException("World creation scope closed or changed");
        }
      }
    }
  }
}
