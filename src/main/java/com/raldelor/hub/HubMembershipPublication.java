/*
 * Tells each connected client whether the server currently places its player in the Hub, using a
 * custom payload channel. A client asks through answer, which replies with a positive request id
 * and the current context. Each tick compares every player's context with the last one recorded in
 * sent; on any change it pushes a serial-0 OFF, so the client asks again. Respawn, clone,
 * dimension change and logout retire or revoke a player's record, and close revokes everyone. Most
 * entry points return early off the owning server thread, and records are keyed by player object
 * identity.
 */
package com.raldelor.hub;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public final class HubMembershipPublication implements AutoCloseable {
    /**
     * The server-side source of Hub presence. Returns {@code null} when the player is not in the Hub.
     */
    @FunctionalInterface
    public interface Query {
        HubMembershipPayload.Context current(ServerPlayer player);
    }

    /** What was last emitted, and to which channel/dimension it was emitted for. */
    private record Sent(ServerGamePacketListenerImpl connection, Object level,
                        HubMembershipPayload.Context context, Attempt attempt) {
    }

    /**
     * Outcome of send; a packet handed to the connection is only queued, so neither the enqueued
     * nor the failed state confirms what the client received.
     */
    private enum Attempt {
        ENQUEUED_UNCONFIRMED,
        FAILED_UNCONFIRMED,
        UNAVAILABLE
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    private final MinecraftServer owner;
    private final Query query;
    /**
     * The context stored here is what the server last computed, not necessarily what was sent,
     * because tick pushes a context-free OFF while recording the new context.
     */
    private final IdentityHashMap<ServerPlayer, Sent> sent = new IdentityHashMap<>();
    /**
     * Set only by close; afterwards answer, tick, revoke and revokeAll do nothing.
     */
    private boolean closed;
    public HubMembershipPublication(MinecraftServer server, Query query) {
        this.owner = Objects.requireNonNull(server);
        this.query = Objects.requireNonNull(query);
    }

    /**
     * Passes only on this exact server's thread while it is running, ready and not stopping. The
     * player must be the live instance the player list holds for its UUID, in a level this server
     * owns, with a connected network link.
     */
    private boolean nativeCurrent(ServerPlayer player) {
        return !this.closed
                && this.owner.isSameThread()
                && ServerLifecycleHooks.getCurrentServer() == this.owner
                && this.owner.isRunning()
                && this.owner.isReady()
                && !this.owner.isStopped()
                && !this.owner.isShutdown()
                && player != null
                && player.isAlive()
                && !player.isRemoved()
                && this.owner.getPlayerList().getPlayer(player.getUUID()) == player
                && player.level().getServer() == this.owner
                && this.owner.getLevel(player.level().dimension()) == player.level()
                && player.connection != null
                && player.connection.getConnection().isConnected();
    }

    private HubMembershipPayload.Context fresh(ServerPlayer player) {
        if (!this.nativeCurrent(player)) {
            return null;
        }
        // A failing query is logged and treated as no context, so one bad lookup turns
        // presentation OFF instead of escaping into tick or answer.
        try {
            return this.query.current(player);
        } catch (RuntimeException exception) {
            LOGGER.warn("Presentation owner query failed; OFF");
            return null;
        }
    }

    public void answer(ServerPlayer player, long requestId) {
        // Request id 0 is reserved for server pushes, so only positive ids are answered.
        if (!this.nativeCurrent(player) || requestId <= 0 || !player.connection.hasChannel(HubMembershipPayload.Reply.TYPE)) {
            return; // no reply for invalid requests or clients without the channel
        }

        HubMembershipPayload.Context context = this.fresh(player);
        Attempt attempt = this.send(player.connection,
                new HubMembershipPayload.Reply(requestId, player.getUUID(), context));
        // Recording the replied context lets the next tick stay silent while nothing changes.
        this.sent.put(player, new Sent(player.connection, player.level(), context, attempt));
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        if (this.closed || event.getServer() != this.owner || !this.owner.isSameThread()) {
            return;
        }

        Set<ServerPlayer> live = Collections.newSetFromMap(new IdentityHashMap<>());
        List<ServerPlayer> players = List.copyOf(this.owner.getPlayerList().getPlayers());
        live.addAll(players);

        // Keys are copied first because retire removes from sent during the loop.
        for (ServerPlayer tracked : List.copyOf(this.sent.keySet())) {
            if (!live.contains(tracked)) {
                this.retire(tracked);
            }
        }

        for (ServerPlayer player : players) {
            Sent previous = this.sent.get(player);
            ServerGamePacketListenerImpl connection = player.connection;
            ServerLevel level = player.level();
            // A new connection or level means the record belongs to another session or dimension,
            // so it is retired and the player is handled as never sent.
            if (previous != null && (previous.connection() != connection || previous.level() != level)) {
                this.retire(player);
                previous = null;
            }
            if (connection == null) {
                continue;
            }
            HubMembershipPayload.Context now = this.fresh(player);
            // An unchanged context, including null staying null, sends nothing; a player with no
            // record always gets a push, even when now is null.
            if (previous != null && Objects.equals(previous.context(), now)) {
                continue;
            }

            // A push has serial 0, which carries no context (Reply), so a change goes out as an OFF and
            // the client's next request learns the new context.
            Attempt sendAttempt = this.send(connection, new HubMembershipPayload.Reply(0L, player.getUUID(), null));
            // Storing now rather than the pushed null stops repeat pushes: a context going from a
            // Hub region to null sends one OFF, and later ticks compare null with null and stay
            // quiet.
            this.sent.put(player, new Sent(connection, level, now, sendAttempt));
        }

    }

    public void revoke(ServerPlayer player) {
        if (this.closed || player == null || !this.owner.isSameThread()) return;
        Sent previous = this.sent.get(player);
        // A record on an older connection is retired so that connection gets its own OFF; a record
        // already OFF needs nothing more; with no record at all an OFF is still sent.
        if (previous != null && previous.connection() != player.connection) {
            this.retire(player);
        } else if (previous != null && previous.context() == null) {
            return;
        }
        if (player.connection != null) {
            this.sent.put(player, new Sent(player.connection, player.level(), null,
                    this.send(player.connection, new HubMembershipPayload.Reply(0L, player.getUUID(), null))));
        }
    }

    public void revokeAll() {
        if (this.closed || !this.owner.isSameThread()) return;
        Set<ServerPlayer> target = Collections.newSetFromMap(new IdentityHashMap<>());
        target.addAll(this.sent.keySet());
        target.addAll(List.copyOf(this.owner.getPlayerList().getPlayers()));
        for (ServerPlayer player : target) {
            this.revoke(player);
        }
    }

    private void retire(ServerPlayer player) {
        // The OFF goes only to the recorded connection, and only when that record last held a
        // context.
        Sent previous = this.sent.remove(player);
        if (previous != null && previous.context() != null) {
            this.send(previous.connection(), new HubMembershipPayload.Reply(0L, player.getUUID(), null));
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
            this.retire(player);
        }
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
            this.revoke(player);
        }
    }

    @SubscribeEvent
    public void clonePlayer(PlayerEvent.Clone event) {
        // Original and clone are separate objects in sent, so the original's record is retired and
        // the clone starts from an explicit OFF.
        if (event.getEntity() instanceof ServerPlayer clone && clone.level().getServer() == this.owner) {
            if (event.getOriginal() instanceof ServerPlayer original) {
                this.retire(original);
            }
            this.revoke(clone);
        }
    }

    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
            this.revoke(player);
        }
    }

    /**
     * Clients whose connection lacks the payload channel are reported UNAVAILABLE instead of being
     * sent the packet.
     */
    private Attempt send(ServerGamePacketListenerImpl connection, HubMembershipPayload.Reply packet) {
        try {
            if (connection == null || !connection.getConnection().isConnected()
                    || !connection.hasChannel(HubMembershipPayload.Reply.TYPE)) {
                return Attempt.UNAVAILABLE;
            }
            connection.send(new ClientboundCustomPayloadPacket(packet));
            return Attempt.ENQUEUED_UNCONFIRMED;
        } catch (RuntimeException exception) {
            LOGGER.warn("Presentation send failed; delivery unconfirmed; no automatic retry");
            return Attempt.FAILED_UNCONFIRMED;
        }
    }

    @Override
    public void close() {
        if (this.closed) return;
        // revokeAll runs before closed is set because revoke returns early once closed; the
        // finally still marks closed and drops every record if revoking throws.
        if (!this.owner.isSameThread()) {
            throw new IllegalStateException("Publication close owner thread");
        }
        try {
            this.revokeAll();
        } finally {
            this.closed = true;
            this.sent.clear();
        }
    }
}
