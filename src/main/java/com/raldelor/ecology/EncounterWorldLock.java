package com.raldelor.ecology;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Binds the real world root to one server before its levels load. Several holders of the same
 * server may share the binding (the intro journal and the PvE bootstrap both take one); a holder
 * for another server is refused while any holder of the first is open. Every check re-resolves the
 * server's world path, so a root that was moved, replaced or turned into a link fails
 * (FreshWorldPathIdentity: the real path and the directory's file key).
 */
public final class EncounterWorldLock implements AutoCloseable {
    private record Binding(MinecraftServer server, Object identity, int holders) {}

    /** Real world root → its owner and open holder count. */
    private static final Map<Path, Binding> BOUND = new HashMap<>();

    private final MinecraftServer owner;
    private final Path root;
    private final Object identity;
    private boolean loaded;
    private boolean closed;

    private EncounterWorldLock(MinecraftServer owner, Path root, Object identity) {
        this.owner = owner;
        this.root = root;
        this.identity = identity;
    }

    /** Only on the server thread of the current server, before it is ready (levels not loaded). */
    public static EncounterWorldLock beforeLevels(ServerAboutToStartEvent event) throws IOException {
        MinecraftServer server = event == null ? null : event.getServer();
        if (server == null || !server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server
                || server.isReady() || server.isStopped() || server.isShutdown()) {
            throw new IOException("World lock requires the current server before its levels load");
        }
        Path root = server.getWorldPath(LevelResource.ROOT).toRealPath();
        Object identity = FreshWorldPathIdentity.directory(root);
        synchronized (BOUND) {
            Binding bound = BOUND.get(root);
            if (bound != null && (bound.server() != server || !bound.identity().equals(identity))) {
                throw new IOException("World root already bound to another server: " + root);
            }
            BOUND.put(root, new Binding(server, identity, bound == null ? 1 : bound.holders() + 1));
        }
        return new EncounterWorldLock(server, root, identity);
    }

    public MinecraftServer owner() { return owner; }

    public Path root() { return root; }

    /** The given root must be the bound one, and the server's world path must still resolve to it. */
    public void verify(Path canonicalWorldRoot) throws IOException {
        if (closed) throw new IOException("World lock closed");
        if (!root.equals(canonicalWorldRoot)) throw new IOException("World root differs from the bound root");
        if (!identity.equals(FreshWorldPathIdentity.directory(owner.getWorldPath(LevelResource.ROOT).toRealPath()))) {
            throw new IOException("World root moved, replaced or linked since binding");
        }
    }

    /** Once, for the bound server's Started event. */
    public void loaded(ServerStartedEvent event) throws IOException {
        if (loaded || event == null || event.getServer() != owner) {
            throw new IOException("World lock Started requires the bound server, once");
        }
        verify(root);
        loaded = true;
    }

    /** Fails unless Started was seen and the bound server is still the current one, not yet stopped. */
    public void currentLoaded() throws IOException {
        if (!loaded || ServerLifecycleHooks.getCurrentServer() != owner || owner.isStopped() || owner.isShutdown()) {
            throw new IOException("World lock not loaded for the current server");
        }
        verify(root);
    }

    @Override
    public void close() {
        synchronized (BOUND) {
            if (closed) return;
            closed = true;
            Binding bound = BOUND.remove(root);
            if (bound.holders() > 1) BOUND.put(root, new Binding(owner, identity, bound.holders() - 1));
        }
    }
}
