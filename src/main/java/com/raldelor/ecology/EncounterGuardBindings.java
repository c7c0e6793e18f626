package com.raldelor.ecology;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Entity-join guard of one server's encounters: a credited UUID may join only while the encounter
 * controller is adding exactly that mob. Any other join of a credited UUID is cancelled, and the
 * first such attempt is kept for the operator.
 */
public final class EncounterGuardBindings implements AutoCloseable {
    public record JoinAttempt(UUID uuid, boolean loadedFromDisk, boolean alreadyCanceled, boolean ownerThread) {}

    private final MinecraftServer owner;
    private final Set<UUID> credited = ConcurrentHashMap.newKeySet();
    private volatile UUID admitting;
    private volatile JoinAttempt firstJoinAttempt;
    private volatile boolean registered;
    private volatile boolean closed;

    public EncounterGuardBindings(MinecraftServer owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    public synchronized void register() {
        if (registered || closed) throw new IllegalStateException("Encounter join guard registers once");
        NeoForge.EVENT_BUS.register(this);
        registered = true;
    }

    /** Registered, open and bound to this server. */
    public boolean matches(MinecraftServer server) {
        return registered && !closed && server == owner;
    }

    public JoinAttempt firstJoinAttempt() { return firstJoinAttempt; }

    void credit(Collection<UUID> uuids) { credited.addAll(uuids); }

    /** The credited mob being added right now by the controller, or null. */
    void admit(UUID uuid) { admitting = uuid; }

    /** Last, and also for joins other listeners already cancelled, so a refusal is never missed. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        UUID uuid = event.getEntity().getUUID();
        if (closed || !credited.contains(uuid) || uuid.equals(admitting)
                || (event.getLevel() instanceof ServerLevel level && level.getServer() != owner)) return;
        if (firstJoinAttempt == null) {
            firstJoinAttempt = new JoinAttempt(uuid, event.loadedFromDisk(), event.isCanceled(), owner.isSameThread());
        }
        event.setCanceled(true);
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        if (registered) NeoForge.EVENT_BUS.unregister(this);
    }
}
