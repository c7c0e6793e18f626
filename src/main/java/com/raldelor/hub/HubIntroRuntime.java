/*
 * Runs per-player intro sessions on the server thread and records delivery in a journal.
 * Enrollment happens before the player is published, which can grant a one-use first-move permit.
 * A session is built from the journal snapshot on login or respawn. Each server tick, a player
 * with a PENDING state must stand grounded in safe geometry inside the configured box for
 * STABLE_TICKS ticks before an Offer is sent with a random nonce and a deadline of OFFER_TICKS
 * ticks. A matching Shown, handled by acknowledge, marks the render as reported, and
 * publishRendered writes DELIVERED once the player is grounded and safe. Leaving safety,
 * respawning, cloning or expiry sends Cancel, and journal IOExceptions put the session in a held
 * state that blocks further offers.
 */
package com.raldelor.hub;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Owns delayed stationary intro-offer sessions and publishes delivery after the acknowledgement stage.
 */
public final class HubIntroRuntime {
    /**
     * STABLE_TICKS counts consecutive grounded, safe ticks needed before an offer; OFFER_TICKS is
     * how many of this runtime's own ticks an offer's nonce stays valid.
     */
    private final static Logger LOGGER = LogUtils.getLogger();
    private final static int STABLE_TICKS = 20;
    private final static int OFFER_TICKS = 600;

    /**
     * Per-connection intro progress; the connection field detects reconnects, state caches the
     * last journal snapshot, nonce is non-null while an offer is outstanding, and held is only set
     * by hold and stays set until the session object is replaced or removed.
     */
    private static final class Session {
        final Object connection;
        HubIntroJournal.Snapshot state;
        int safeTicks;
        boolean attemptedVisit;
        boolean held;
        boolean awaitingFirstGround;
        boolean renderReported;
        UUID nonce;
        long expires;

        Session(Object connection, HubIntroJournal.Snapshot state) {
            this.connection = connection;
            this.state = state;
        }
    }

    private final MinecraftServer owner;
    private final HubZoneConfig config;
    private final HubProtectionEvents protection;
    private final HubIntroJournal journal;
    /**
     * Identity maps key by object, so a replacement ServerPlayer instance, for example after
     * respawn, never picks up the old instance's permit or session.
     */
    private final Map<ServerPlayer, UUID> firstMovePermits = new IdentityHashMap<>();
    private final Map<ServerPlayer, Session> sessions = new IdentityHashMap<>();
    private boolean active;
    /**
     * Incremented only in tick while lifetime() holds, and is the clock used for offer expiry.
     */
    private long tick;

    public HubIntroRuntime(MinecraftServer server, HubZoneConfig config,
                           HubProtectionEvents protection, HubIntroJournal journal) {
        this.owner = Objects.requireNonNull(server);
        this.config = Objects.requireNonNull(config);
        this.protection = Objects.requireNonNull(protection);
        this.journal = Objects.requireNonNull(journal);
        // The journal must have been opened with an equal config, otherwise construction fails.
        if (!config.equals(journal.config())) {
            throw new IllegalArgumentException("Intro config differs from admitted startup");
        }
    }

    /**
     * Refuses a second activation and refuses to start before the journal reports itself usable.
     */
    public void activate() {
        if (active || !journal.usable()) {
            throw new IllegalStateException("Intro storage not started");
        }
        active = true;
    }

    /**
     * Drops all permits and sessions without sending Cancel packets; it must be called on the
     * server thread.
     */
    public void deactivate() {
        if (!owner.isSameThread()) {
            throw new IllegalStateException("Intro retirement owner thread required");
        }
        active = false;
        firstMovePermits.clear();
        sessions.clear();
    }

    /**
     * Gate used by every handler: active, usable journal, on the owner's thread, and the owner
     * being the current, running server.
     */
    private boolean lifetime() {
        return active && journal.usable() && owner.isSameThread()
                && ServerLifecycleHooks.getCurrentServer() == owner && owner.isRunning()
                && !owner.isStopped() && !owner.isShutdown();
    }

    /**
     * Checks that the player belongs to this server, sits in the server's registered level for its
     * dimension, has a UUID matching its profile, is alive and not removed, is the exact object
     * listed for its UUID, and has a connected connection.
     */
    private boolean current(ServerPlayer player) {
        return lifetime() && player != null && player.level().getServer() == owner
                && owner.getLevel(player.level().dimension()) == player.level()
                && player.getUUID().equals(player.getGameProfile().id())
                && !player.isRemoved() && player.isAlive() && owner.getPlayerList().getPlayer(player.getUUID()) == player
                && player.connection != null && player.connection.getConnection().isConnected();
    }

    /**
     * Players without first-arrival proof are ignored; for the others, this must run before the
     * player appears in the player list, which the later condition enforces.
     */
    public void beforePublication(ServerPlayer player) {
        if (!(player instanceof HubFirstArrivalTracked tracked)
                || !tracked.primalrealms$hasFirstArrivalProof(owner, player.getUUID())) {
            return;
        }
        if (!lifetime() || player == null || player.level().getServer() != owner || player.isRemoved()
                || !player.getUUID().equals(player.getGameProfile().id())
                || owner.getPlayerList().getPlayer(player.getUUID()) != null) {
            throw new IllegalStateException("Intro enrollment is outside its unpublished player lifetime");
        }
        try {
            // Only an enrollment created by this call grants a permit, so re-enrolling an already
            // known player yields none; a storage failure becomes IllegalStateException, aborting
            // the login.
            HubIntroJournal.Enrollment enrollment = journal.enrollFromRawProof(player.getUUID());
            if (enrollment.createdNow()) {
                firstMovePermits.put(player, enrollment.enrollment());
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Intro pending persistence failed before placement; login held", exception);
        }
    }

    /**
     * Removing the permit first makes it single-use even when the method then returns false; true
     * only when the journal still reads PENDING with the same enrollment id.
     */
    public boolean takeFirstMovePermit(ServerPlayer player) {
        UUID enrollment = this.firstMovePermits.remove(player);
        if (enrollment == null || !this.current(player)) { return false; }
        try {
            HubIntroJournal.Snapshot snapshot = this.journal.read(player.getUUID());
            return snapshot.state() == HubIntroJournal.State.PENDING && enrollment.equals(snapshot.enrollment());
        } catch (IOException exception) {
            LOGGER.error("Intro first movement held: pending receipt no longer verified", exception);
            return false;
        }
    }

    /**
     * All three channels must have been negotiated, since the optional registration means a client
     * may lack any of them.
     */
    public static boolean supports(ServerPlayer player) {
        return player.connection != null && player.connection.hasChannel(HubIntroPackets.Offer.TYPE)
                && player.connection.hasChannel(HubIntroPackets.Shown.TYPE)
                && player.connection.hasChannel(HubIntroPackets.Cancel.TYPE);
    }

    /**
     * Reuses the stored session only if it was made on the player's current connection; otherwise
     * it reads the journal and replaces the old entry without cancelling it, and a read failure
     * stores nothing.
     */
    private Session session(ServerPlayer player) throws IOException {
        Session session = this.sessions.get(player);
        if (session != null && session.connection == player.connection.getConnection()) { return session; }
        session = new Session(player.connection.getConnection(),
                this.journal.read(player.getUUID()));
        this.sessions.put(player, session);
        return session;
    }

    /**
     * Clears any leftover permit at login, then ensures a session exists.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void joined(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && this.current(player)) {
            this.firstMovePermits.remove(player);
            try { this.session(player); } catch (IOException exception) { this.hold(player, exception); }
        }
    }

    /**
     * Offers immediately with awaitingFirstGround set, which skips the on-ground checks in offer
     * so an offer can go out while the player is still falling into place.
     */
    public void firstArrivalConfirmed(ServerPlayer player) {
        if (!this.current(player) || !HubIntroRuntime.supports(player)
                || !this.geometrySafe(player)) { return; }
        try {
            Session session = this.session(player);
            // Resetting safeTicks keeps a later tick from counting stability gathered before this
            // forced offer.
            session.safeTicks = 0;
            this.offer(player, session, true);
        } catch (IOException exception) { this.hold(player, exception); }
    }

    /**
     * Removes state without sending Cancel, because the connection is going away.
     */
    @SubscribeEvent
    public void left(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
            this.firstMovePermits.remove(player);
            this.sessions.remove(player);
        }
    }

    /**
     * Handles the original instance being replaced; cancel only sends a packet if that session's
     * connection is still the player's live one.
     */
    @SubscribeEvent
    public void cloned(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
            Session session = this.sessions.remove(player);
            this.firstMovePermits.remove(player);
            if (session != null) { this.cancel(player, session); }
        }
    }

    /**
     * A fresh session starts from a new journal read with attemptedVisit cleared, so the respawned
     * player can receive a new offer.
     */
    @SubscribeEvent
    public void respawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && this.current(player)) {
            Session previous = this.sessions.remove(player);
            if (previous != null) { this.cancel(player, previous); }
            try { this.session(player); } catch (IOException exception) { this.hold(player, exception); }
        }
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        if (event.getServer() != this.owner || !this.lifetime()) { return; }
        this.tick++;
        // First pass prunes permits and sessions whose player is no longer current or has
        // reconnected; current() short-circuits before player.connection is dereferenced.
        this.firstMovePermits.keySet().removeIf(player -> !this.current(player));
        var iterator = this.sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ServerPlayer player = entry.getKey();
            Session session = entry.getValue();
            if (!this.current(player) || session.connection != player.connection.getConnection()) {
                this.cancel(player, session);
                iterator.remove();
            }
        }
        // Second pass drives each online player whose session exists, is not held and is still
        // PENDING.
        for (ServerPlayer player : this.owner.getPlayerList().getPlayers()) {
            Session session = this.sessions.get(player);
            if (session == null || session.held || !this.current(player)
                    || session.state.state() != HubIntroJournal.State.PENDING) { continue; }
            // Unsafe geometry withdraws any offer and resets both the stability counter and
            // attemptedVisit, so 20 more safe ticks earn a new offer.
            if (!this.geometrySafe(player)) {
                this.cancel(player, session);
                session.safeTicks = 0;
                session.attemptedVisit = false;
                continue;
            }
            // Expiry cancels but does not return; with the nonce cleared the two offer branches
            // below are skipped and attemptedVisit stays true, so for example an offer at tick 100
            // expires at tick 701 and no new one follows until ground or geometry is lost.
            if (session.nonce != null && this.tick > session.expires) { this.cancel(player, session); }
            // A reported render waits while the player is airborne and retries publication every
            // grounded tick until the deadline passes.
            if (session.renderReported && session.nonce != null) {
                if (!player.onGround()) {
                    session.safeTicks = 0;
                    continue;
                }
                try {
                    this.publishRendered(player, session);
                } catch (IOException exception) {
                    this.hold(player, exception);
                }
                continue;
            }
            // An offer sent while falling is kept until first landing, after which normal ground
            // rules apply.
            if (session.awaitingFirstGround && session.nonce != null) {
                if (!player.onGround()) { session.safeTicks = 0; continue; }
                session.awaitingFirstGround = false;
            }
            // Otherwise, losing ground withdraws the offer and restarts the count.
            if (!player.onGround()) {
                this.cancel(player, session);
                session.safeTicks = 0;
                session.attemptedVisit = false;
                continue;
            }
            // The counter is capped at STABLE_TICKS, so a player grounded from tick 1 reaches 20
            // on the 20th tick, gets one offer, and attemptedVisit blocks any repeat while the
            // stretch lasts.
            if (session.safeTicks < STABLE_TICKS) { session.safeTicks++; }
            if (session.safeTicks == STABLE_TICKS && !session.attemptedVisit
                    && HubIntroRuntime.supports(player)) {
                try { this.offer(player, session, false); } catch (IOException exception) { this.hold(player, exception); }
            }
        }
    }

    /**
     * Declines silently unless the session is idle and the player is current, safe and supported.
     */
    private void offer(ServerPlayer player, Session session, boolean awaitingFirstGround) throws IOException {
        if (session.held || session.attemptedVisit || session.nonce != null || !this.current(player)
                || !this.geometrySafe(player) || (!awaitingFirstGround && !player.onGround())
                || !HubIntroRuntime.supports(player)) { return; }
        // Rereads the journal so a state changed elsewhere stops the offer, and refreshes the
        // cached snapshot.
        HubIntroJournal.Snapshot state = this.journal.read(player.getUUID());
        session.state = state;
        if (state.state() != HubIntroJournal.State.PENDING || !this.geometrySafe(player)
                || (!awaitingFirstGround && !player.onGround())) { return; }
        session.awaitingFirstGround = awaitingFirstGround && !player.onGround();
        session.renderReported = false;
        session.attemptedVisit = true;
        // A new random nonce means any Shown for an earlier offer no longer matches.
        session.nonce = UUID.randomUUID();
        session.expires = this.tick + OFFER_TICKS;
        // The Offer constructor throws IllegalArgumentException if the configured dimension or box
        // fails its validation.
        PacketDistributor.sendToPlayer(player, new HubIntroPackets.Offer(player.getUUID(), session.nonce,
                this.config.dimension(), this.config.minX(), this.config.minY(), this.config.minZ(),
                this.config.maxX(), this.config.maxY(), this.config.maxZ()));
    }

    /**
     * Always clears local offer state, but sends Cancel only for an outstanding nonce whose
     * session connection is the player's live, connected one with the Cancel channel; callers
     * reset safeTicks and attemptedVisit themselves.
     */
    private void cancel(ServerPlayer player, Session session) {
        UUID nonce = session.nonce;
        session.nonce = null;
        session.awaitingFirstGround = false;
        session.renderReported = false;
        if (nonce != null && player.connection != null && session.connection == player.connection.getConnection()
                && player.connection.getConnection().isConnected()
                && player.connection.hasChannel(HubIntroPackets.Cancel.TYPE)) {
            PacketDistributor.sendToPlayer(player, new HubIntroPackets.Cancel(nonce));
        }
    }

    /**
     * Accepts a Shown only for the current session's outstanding nonce, before expiry, in safe
     * geometry and while PENDING; stale or mismatched acknowledgements are ignored.
     */
    public void acknowledge(ServerPlayer player, HubIntroPackets.Shown payload) {
        if (!this.current(player)) { return; }
        Session session = this.sessions.get(player);
        if (session == null || session.held || session.connection != player.connection.getConnection()
                || session.nonce == null || !session.nonce.equals(payload.nonce())
                || this.tick > session.expires || !this.geometrySafe(player)
                || session.state.state() != HubIntroJournal.State.PENDING) { return; }
        // The flag is set before publishing so that if the player is airborne now, the tick loop
        // retries later.
        session.renderReported = true;
        try { this.publishRendered(player, session); } catch (IOException exception) { this.hold(player, exception); }
    }

    /**
     * Publishes only when the reported offer is still live and the player is grounded in safe
     * geometry.
     */
    private void publishRendered(ServerPlayer player, Session session) throws IOException {
        if (!session.renderReported || session.held || session.nonce == null || this.tick > session.expires
                || !this.current(player)
                || this.sessions.get(player) != session || session.connection != player.connection.getConnection()
                || session.state.state() != HubIntroJournal.State.PENDING
                || !this.groundedSafe(player)) { return; }
        // Offer state is cleared before the journal write, so a failed write leaves no outstanding
        // nonce while the cached state remains PENDING for hold to freeze.
        session.nonce = null;
        session.awaitingFirstGround = false;
        session.renderReported = false;
        this.journal.publishDelivered(player.getUUID(), session.state.enrollment());
        // Updating the cached snapshot makes the tick loop's PENDING filter skip this player from
        // now on.
        session.state = new HubIntroJournal.Snapshot(HubIntroJournal.State.DELIVERED, session.state.enrollment());
    }

    /**
     * Creates a placeholder session with state NONE when none exists, so the held flag has
     * somewhere to live; held sessions are skipped by tick, offer, acknowledge and
     * publishRendered.
     */
    private void hold(ServerPlayer player, IOException exception) {
        Session session = this.sessions.get(player);
        if (session == null && player.connection != null) {
            session = new Session(player.connection.getConnection(), new HubIntroJournal.Snapshot(HubIntroJournal.State.NONE, null));
            this.sessions.put(player, session);
        }
        if (session != null) { this.cancel(player, session); session.held = true; }
        LOGGER.error("Hub introduction held for player {}; saved progress is unchanged", player.getUUID(), exception);
        // The chat notice is sent only to a player who is still current.
        if (this.current(player)) {
            player.sendSystemMessage(Component.literal(
                    "Hub introduction is waiting for a server storage check. Your progress is unchanged."));
        }
    }

    private boolean groundedSafe(ServerPlayer player) { return this.geometrySafe(player) && player.onGround(); }

    /**
     * Rejects a player who is not current, not protected, sleeping, riding or ridden, not
     * standing, burning or flying.
     */
    private boolean geometrySafe(ServerPlayer player) {
        if (!this.current(player) || !this.protection.protectsCurrentPlayer(player)
                || player.isSleeping() || player.isPassenger() || player.isVehicle()
                || player.getPose() != Pose.STANDING || player.isOnFire()
                || player.getAbilities().flying) { return false; }
        ServerLevel level = player.level();
        AABB box = player.getBoundingBox();
        // Y must be within 0.001 of a whole number, so Y = 64.0005 passes but 64.5 fails; the
        // bounding box must also lie inside the configured box and the world border.
        if (!Double.isFinite(player.getX()) || !Double.isFinite(player.getY()) || !Double.isFinite(player.getZ())
                || Math.abs(player.getY() - Math.rint(player.getY())) > 1.0E-3
                || box.minX < this.config.minX() || box.minY < this.config.minY()
                || box.minZ < this.config.minZ() || box.maxX > this.config.maxX()
                || box.maxY > this.config.maxY() || box.maxZ > this.config.maxZ()
                || !level.getWorldBorder().isWithinBounds(box)) { return false; }
        // Flooring the box gives block spans, for example minX 10.3 and maxX 10.9 both give column
        // 10.
        int minX = (int) Math.floor(box.minX);
        int maxX = (int) Math.floor(box.maxX);
        int minZ = (int) Math.floor(box.minZ);
        int maxZ = (int) Math.floor(box.maxZ);
        int feet = (int) Math.floor(player.getY());
        int head = (int) Math.floor(box.maxY);
        // Spans wider than 4 blocks in any axis are rejected, which bounds the loops below.
        if (maxX - minX > 4 || maxZ - minZ > 4 || head - feet > 4) { return false; }
        // getChunkNow returns null for chunks that are not loaded, so this check never triggers
        // chunk loading.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                if (level.getChunkSource().getChunkNow(chunkX, chunkZ) == null) { return false; }
            }
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // The row under the feet must be full collision blocks with no fluid and no
                // hazard, and every cell the body occupies must be fluid-free and hazard-free.
                BlockPos below = new BlockPos(x, feet - 1, z);
                if (!level.isInsideBuildHeight(below)) { return false; }
                BlockState belowState = level.getBlockState(below);
                if (!belowState.isCollisionShapeFullBlock(level, below) || !belowState.getFluidState().isEmpty()
                        || HubIntroRuntime.hazardous(belowState)) { return false; }
                for (int y = feet; y <= head; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.isInsideBuildHeight(pos)) { return false; }
                    BlockState state = level.getBlockState(pos);
                    if (!state.getFluidState().isEmpty() || HubIntroRuntime.hazardous(state)) { return false; }
                }
            }
        }
        // The final collision test and the repeated current and protection checks confirm the
        // state after all the block reads.
        return level.noCollision(player, box) && this.current(player)
                && this.protection.protectsCurrentPlayer(player);
    }

    /**
     * Fixed list of block types treated as unsafe to stand on or in.
     */
    private static boolean hazardous(BlockState state) {
        return state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS) || state.is(Blocks.CAMPFIRE)
                || state.is(Blocks.SOUL_CAMPFIRE) || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.SWEET_BERRY_BUSH) || state.is(Blocks.LAVA);
    }
}
