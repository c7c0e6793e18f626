/*
 * Drives client-side particle effects around hub gates and waterfall sites, plus a drawn HUD
 * theme, and checks every draw and particle against a HubEffectSession and a resource-reload
 * signal. attachClient binds this object as the receiver of membership replies. It also registers
 * setup listeners on the mod bus and tick, render, GUI, logout, clone and unload listeners on the
 * game bus. Each client tick syncs the resource epoch, advances the session with a live frame
 * built from the current connection, player and level, and may send a membership request whose
 * serial the session supplies. The session builds emitters through dormantGate, and these spawn
 * Spark particles whose own position checks remove them once admission fails. Most methods return
 * early off the client thread; the resource signal and closed flag are atomic because the reload
 * listener and close() write them from other threads.
 */
package com.raldelor.hubvisuals.client;

import com.mojang.logging.LogUtils;
import com.raldelor.hub.HubMembershipPayload;
import com.raldelor.hubvisuals.HubFrameAnchors;
import com.raldelor.hubvisuals.HubSparkTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.resources.VanillaClientListeners;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

/**
 * Implements AutoCloseable so close() can stop all effects, and ClientReceiver so membership
 * replies arrive through reply().
 */
public final class HubClientEffects implements AutoCloseable, HubMembershipPayload.ClientReceiver {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Names the reload listener added in registerReload and is the identifier used when ordering
     * it against the vanilla listeners.
     */
    private static final Identifier RELOAD_ID = Identifier.fromNamespaceAndPath("primalrealms_hub", "owned_effect_resources");
    /**
     * Sprite name that Spark's constructor compares against; emitters throw if a freshly spawned
     * spark was given a sprite with any other name.
     */
    private static final Identifier ORIGINAL_SPARK = Identifier.fromNamespaceAndPath("primalrealms", "hub_gate_spark");
    /**
     * Every Spark returns this from getGroup, and registerGroups ties it to OwnedGroup, so sparks
     * are extracted and submitted through OwnedRenderState.
     */
    private static final ParticleRenderType OWNED_GROUP =
            new ParticleRenderType("primalrealms_hub:bounded_fx_v2", "HB2");

    /**
     * Starts as a fresh, not-ready epoch. Each reload first publishes a new not-ready epoch and
     * later a ready copy with the same epoch object. Epoch objects are compared by identity, so a
     * new object marks a new reload.
     */
    private final AtomicReference<ResourceSignal> resources = new AtomicReference<>(new ResourceSignal(new Object(), false));
    /**
     * Set once by close(), possibly from another thread; almost every path checks it before doing
     * work.
     */
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * Created lazily by session() on the client thread; cleanup and logging paths test it for null
     * because it stays null until first use.
     */
    private HubEffectSession session;
    /**
     * Epoch that syncResources last applied; admission requires it to equal the current signal's
     * epoch, so work between a reload starting and the next sync is refused.
     */
    private Object appliedResourceEpoch;
    /**
     * Token returned by retireResources and handed back to markResourcesReady for the same epoch.
     */
    private Object kernelResourceEpoch;
    private boolean attached;
    /**
     * Counter from FxLog.nextEpoch used only to key log deduplication; it stays 0 before the first
     * sync, and FxLog.once drops events with epoch 0.
     */
    private long diagnosticResourceEpoch;

    /**
     * Calling this twice throws. The receiver is bound before the flag is set, so a failing bind
     * leaves the object unattached.
     */
    public void attachClient(IEventBus modBus, IEventBus gameBus) {
        if (attached) throw new IllegalStateException("Hub client already attached");
        HubMembershipPayload.bindClientReceiver(this);
        attached = true;

        modBus.addListener(this::registerProviders);
        modBus.addListener(this::registerGroups);
        modBus.addListener(this::registerReload);

        gameBus.addListener(this::tick);
        gameBus.addListener(this::beforeRender);
        gameBus.addListener(this::pveTheme);
        gameBus.addListener(this::logout);
        gameBus.addListener(this::clonePlayer);
        gameBus.addListener(this::unload);
    }

    /**
     * Draws only on the client thread while no screen or overlay is open and the HUD is not
     * hidden.
     */
    private void pveTheme(final RenderGuiEvent.Post post) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (closed.get() || minecraft == null || !minecraft.isSameThread()
                || minecraft.gui == null || minecraft.gui.screen() != null
                || minecraft.gui.overlay() != null || minecraft.gui.hud.isHidden()) return;
        // Syncing first lets a reload that finished since the last tick take effect in this same
        // frame.
        syncResources();
        if (!pveThemeNow()) return;
        final GuiGraphicsExtractor graphics = post.getGuiGraphics();
        // Layout is computed from the GUI size and the width and line height of the theme text in
        // the current font.
        final PveExpeditionStyle.Layout layout = PveExpeditionStyle.layout(
                graphics.guiWidth(), graphics.guiHeight(), minecraft.font.width(PveExpeditionStyle.TEXT), minecraft.font.lineHeight);
        // The theme is re-checked before every draw call so a revoked session stops mid-frame.
        for (PveExpeditionStyle.Rect rectangle : layout.rectangles()) {
            if (!pveThemeNow()) return;
            graphics.fill(rectangle.left(), rectangle.top(), rectangle.right(),
                    rectangle.bottom(), rectangle.argb());
        }
        for (PveExpeditionStyle.Label label : layout.labels()) {
            if (!pveThemeNow()) return;
            graphics.text(minecraft.font, label.text(), label.x(), label.y(), label.argb(), true);
        }
    }

    /**
     * Reads the signal once, then re-reads it and the applied epoch after asking the session. If a
     * reload swapped the signal while permitsPveTheme ran, the answer is false. session() throws
     * off the client thread, and pveTheme already returns early in that case.
     */
    private boolean pveThemeNow() {
        final ResourceSignal signal = resources.get();
        return !closed.get() && signal.ready() && signal.epoch() == appliedResourceEpoch
                && session().permitsPveTheme(liveFrame()) && resources.get() == signal
                && signal.epoch() == appliedResourceEpoch;
    }

    /**
     * The session is built with dormantGate as its factory for owned effects and a failure
     * callback that logs only the operation, gate and exception class name.
     */
    private HubEffectSession session() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread()) throw new IllegalStateException("Client thread required");
        if (session == null) session = new HubEffectSession(this::dormantGate, failure -> LOGGER.warn(
                "Hub owned effect stopped: operation={} gate={} type={}", failure.operation(),
                failure.gate(), failure.cause().getClass().getSimpleName()));
        return session;
    }

    @Override
    public void reply(HubMembershipPayload.Reply payload, IPayloadContext context) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread() || closed.get()
                || context.protocol() != ConnectionProtocol.PLAY || context.flow() != PacketFlow.CLIENTBOUND) return;
        final ClientPacketListener listener = minecraft.getConnection();
        if (listener == null || context.listener() != listener
                || context.connection() != listener.getConnection()
                || context.player() != minecraft.player) return;
        // syncResources also creates the session through session(), so the snapshot taken next
        // sees a real session.
        syncResources();
        final HubEffectSession.Frame frame = liveFrame();
        // Without a play-ready frame there is no binding to attach the reply to, so it is ignored.
        if (!frame.playReady()) return;
        // The before snapshot lets FxLog detect transitions caused by this reply, such as active
        // handles dropping to zero.
        final HubEffectSession.Snapshot before = FxLog.snapshot(session);
        session().replyFromNative(frame.binding(), payload.serial(), payload.player(), payload.context(), frame);
        FxLog.reply(session, before, diagnosticResourceEpoch);
        FxLog.retired(session, before, diagnosticResourceEpoch, "correlated_reply");
        FxLog.session(session, diagnosticResourceEpoch);
    }

    /**
     * Returns a not-ready frame with a null binding and zero coordinates when off the client
     * thread, closed, or lacking a listener, player or level. Otherwise the binding carries the
     * listener, level, player, UUID and dimension identifier string, and the coordinates are the
     * player's position.
     */
    private HubEffectSession.Frame liveFrame() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread() || closed.get()) {
            return new HubEffectSession.Frame(null, 0.0D, 0.0D, 0.0D, false);
        }
        final ClientPacketListener listener = minecraft.getConnection();
        final LocalPlayer player = minecraft.player;
        final ClientLevel level = minecraft.level;
        if (listener == null || player == null || level == null)
            return new HubEffectSession.Frame(null, 0.0D, 0.0D, 0.0D, false);
        final Connection connection = listener.getConnection();
        // These identity checks reject half-swapped states, for example a player whose level or
        // connection no longer matches the client's current one.
        if (!player.isAlive() || player.isRemoved() || !connection.isConnected()
                || !listener.isAcceptingMessages() || connection.getPacketListener() != listener
                || player.connection != listener || player.level() != level || listener.getLevel() != level) {
            return new HubEffectSession.Frame(null, 0.0D, 0.0D, 0.0D, false);
        }
        final HubEffectSession.Binding binding = new HubEffectSession.Binding(
                listener, level, player, player.getUUID(), level.dimension().identifier().toString());
        return new HubEffectSession.Frame(binding, player.getX(), player.getY(), player.getZ(), true);
    }

    /**
     * Retires session resources once per new epoch object and starts a new diagnostic epoch.
     * Readiness then needs both the signal flag and the session accepting the kernel token.
     * Example: a reload publishes (E2, false); the next sync sees E1 differ from E2, retires, and
     * stays not ready. After the barrier the signal becomes (E2, true), so the following sync
     * skips retirement and calls markResourcesReady.
     */
    private void syncResources() {
        final ResourceSignal signal = resources.get();
        final HubEffectSession effects = session();
        if (appliedResourceEpoch != signal.epoch()) {
            final HubEffectSession.Snapshot before = FxLog.snapshot(effects);
            // Assigned before retireResources runs, so if that call throws, the next sync sees
            // matching epochs and does not retire again.
            appliedResourceEpoch = signal.epoch();
            kernelResourceEpoch = effects.retireResources();
            diagnosticResourceEpoch = FxLog.nextEpoch();
            FxLog.resourceRetired(effects, diagnosticResourceEpoch);
            FxLog.retired(effects, before, diagnosticResourceEpoch, "resource_reload");
        }
        final boolean ready = signal.ready() && effects.markResourcesReady(kernelResourceEpoch);
        // Failed cleanup is retried only after resources are ready and only while the snapshot
        // reports retained handles.
        if (ready && effects.snapshot().retainedCleanupHandles() != 0) effects.retryFailedCleanup();
        if (ready) FxLog.resourceReady(effects, diagnosticResourceEpoch);
    }

    /**
     * Does not create the session; a null session means no ticket is admitted.
     */
    private boolean admitted(HubEffectSession.Ticket ticket, HubEffectSession.Frame frame) {
        final ResourceSignal signal = resources.get();
        final Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.isSameThread() && !closed.get()
                && signal.ready() && signal.epoch() == appliedResourceEpoch
                && session != null && session.isCurrent(ticket, frame);
    }

    /**
     * Builds a fresh frame on every call, so the answer reflects the player's position and
     * connection at that moment.
     */
    private boolean admittedPosition(HubEffectSession.Ticket ticket, double x, double y, double z) {
        final HubEffectSession.Frame frame = liveFrame();
        return admitted(ticket, frame) && session.admitsPosition(ticket, frame, x, y, z);
    }

    private void tick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread()) return;
        // Once closed, the tick closes the session instead of advancing it.
        if (closed.get()) {
            if (session != null) session.close();
            return;
        }
        syncResources();
        final HubEffectSession.Frame frame = liveFrame();
        final HubEffectSession kernel = session();
        kernel.tick(frame);
        FxLog.session(kernel, diagnosticResourceEpoch);

        // A request is sent only with a play-ready frame and when the server has negotiated both
        // the request and reply channels.
        final ClientPacketListener listener = minecraft.getConnection();
        if (!frame.playReady() || listener == null
                || !listener.hasChannel(HubMembershipPayload.Request.TYPE)
                || !listener.hasChannel(HubMembershipPayload.Reply.TYPE)) return;
        // A null serial means the session has no request to start this tick.
        final Long serial = kernel.beginRequest(frame);
        if (serial == null) return;
        try {
            // If sending throws a RuntimeException, the serial goes to sendFailed and the
            // exception is not propagated.
            listener.send(new ServerboundCustomPayloadPacket(new HubMembershipPayload.Request(serial)));
        } catch (RuntimeException ignored) {
            kernel.sendFailed(serial);
        }
    }

    /**
     * Runs before each rendered frame so the session can act on the current frame as well as on
     * ticks.
     */
    private void beforeRender(final RenderFrameEvent.Pre event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread() || closed.get()) return;
        syncResources();
        session().beforeRender(liveFrame());
    }

    /**
     * Snapshots before disconnecting so the log can report handles released by this disconnect;
     * retained cleanup handles get one retry immediately.
     */
    private void disconnectNow() {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread()) return;
        if (session != null) {
            final HubEffectSession.Snapshot before = FxLog.snapshot(session);
            session.disconnect();
            if (session.snapshot().retainedCleanupHandles() != 0) session.retryFailedCleanup();
            FxLog.retired(session, before, diagnosticResourceEpoch, "disconnect");
            FxLog.session(session, diagnosticResourceEpoch);
        }
    }

    /**
     * Reacts only when no connection remains or the departing connection is the current one; a
     * logout event for another connection is ignored.
     */
    private void logout(final ClientPlayerNetworkEvent.LoggingOut event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread()) return;
        final ClientPacketListener listener = minecraft.getConnection();
        if (listener == null || event.getConnection() == listener.getConnection()) disconnectNow();
    }

    /**
     * Fires when the local player object is replaced, which invalidates any binding holding the
     * old player.
     */
    private void clonePlayer(final ClientPlayerNetworkEvent.Clone event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread()) return;
        disconnectNow();
    }

    /**
     * Only client levels count, and only when the unloaded level is the current one or no level
     * remains.
     */
    private void unload(final LevelEvent.Unload event) {
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread() || !(event.getLevel() instanceof ClientLevel level)) return;
        if (minecraft.level == null || minecraft.level == level) disconnectNow();
    }

    private void registerReload(final AddClientReloadListenersEvent event) {
        // The listener does no preparation work; it exists to mark resources not ready when a
        // reload starts and ready once the barrier is passed.
        event.addListener(RELOAD_ID, new PreparableReloadListener() {
            private final PreparableReloadListener.StateKey<ResourceSignal> key =
                    new PreparableReloadListener.StateKey<>();

            @Override
            public void prepareSharedState(SharedState currentReload) {
                // Published immediately, so admission checks fail from the start of the reload
                // until the ready copy replaces it.
                final ResourceSignal signal = new ResourceSignal(new Object(), false);
                currentReload.set(key, signal);
                resources.set(signal);
            }

            @Override
            public CompletableFuture<Void> reload(SharedState currentReload, Executor background,
                                                  PreparationBarrier gate, Executor foreground) {
                // Reads back the signal this reload created rather than the shared field, which a
                // later reload may already have replaced.
                final ResourceSignal signal = currentReload.get(key);
                return gate.wait(signal).thenRunAsync(() -> {
                    if (!closed.get()) {
                        // compareAndSet marks only this reload's signal ready, so an older reload
                        // finishing late cannot mark a newer one ready.
                        resources.compareAndSet(signal, new ResourceSignal(signal.epoch(), true));
                    }
                    final Minecraft minecraft = Minecraft.getInstance();
                    // Sync is queued onto the client thread, because session() throws anywhere
                    // else.
                    if (minecraft != null) minecraft.execute(() -> {
                        if (!closed.get()) syncResources();
                    });
                }, foreground);
            }
        });
        // Orders this listener against the vanilla particle-resource and model listeners, so the
        // ready flip is sequenced with the sprite and model reload.
        event.addDependency(VanillaClientListeners.PARTICLE_RESOURCES, RELOAD_ID);
        event.addDependency(VanillaClientListeners.MODELS, RELOAD_ID);
    }

    /**
     * Factory the session calls to build the owned effect for a gate.
     */
    private HubEffectSession.OwnedEffect dormantGate(final HubEffectSession.Gate gate,
                                                    final HubEffectSession.Frame frame,
                                                    final HubEffectSession.Ticket ticket) {
        // Gates from the fourth ordinal on are waterfall sites rather than portals.
        if (gate.ordinal() >= 3) {
            // Example: ordinal 5 selects SITES index 2; an index past the end of SITES yields an
            // effect whose emit and close do nothing.
            final int index = gate.ordinal() - 3;
            return index >= HubWaterfallSites.SITES.size()
                    ? new HubEffectSession.OwnedEffect() {
                        @Override
                        public void emit(HubEffectSession.Frame emissionFrame) {
                        }

                        @Override
                        public void close() {
                        }
                    }
                    : new FallEmitter(HubWaterfallSites.SITES.get(index), ticket);
        }
        // The three portal gates map to their geometry keys; any other gate below ordinal 3
        // throws.
        return new GateEmitter(switch (gate) {
            case PVE_SEALED -> HubPortalGeometry.Key.PVE;
            case FRONTIER_LOCKED_V106 -> HubPortalGeometry.Key.FRONTIER;
            case TRAINER_LOCKED_V107 -> HubPortalGeometry.Key.TRAINER;
            default -> throw new IllegalStateException("Auxiliary site is not a portal destination");
        }, ticket);
    }

    private void registerGroups(final RegisterParticleGroupsEvent event) {
        // OwnedGroup is constructed with the particle engine, which holds the group's particles.
        event.register(OWNED_GROUP, OwnedGroup::new);
    }

    private void registerProviders(final RegisterParticleProvidersEvent event) {
        // Each spark gets a sprite chosen from the registered set with the spawn's random source.
        event.registerSpriteSet(HubSparkTypes.GATE_SPARK.get(), sprites -> (type, level, x, y, z, vx, vy, vz, random) ->
                new Spark(level, x, y, z, vx, vy, vz, sprites.get(random)));
    }

    @Override
    public void close() {
        // The flag is set first so checks on every thread start failing at once. Session cleanup
        // is queued onto the client thread; with no Minecraft instance, only the flag changes.
        closed.set(true);
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) minecraft.execute(() -> {
            if (session != null) {
                final HubEffectSession.Snapshot before = FxLog.snapshot(session);
                session.close();
                FxLog.retired(session, before, diagnosticResourceEpoch, "close");
                FxLog.session(session, diagnosticResourceEpoch);
            }
        });
    }

    /**
     * Epoch is an identity token; ready becomes true only for the signal of the reload that
     * created it.
     */
    private record ResourceSignal(Object epoch, boolean ready) {
    }

    /**
     * Rate-limited, deduplicated logging of effect lifecycle events. Every method swallows
     * Throwable, so logging can never break a tick, reply or render.
     */
    private static final class FxLog {
        private record Event(String phase, HubPortalGeometry.Key gate, long epoch, String detail) {
        }

        /**
         * attempts caps all logged events at 64; resourceAttempts caps events whose phase starts
         * with resource_ at 8; seen holds dedup keys and is created on first use.
         */
        private static int attempts;
        private static int resourceAttempts;
        private static long nextEpoch;
        private static Set<Event> seen;

        /**
         * The first call returns 1. Zero is returned only on failure, and once() suppresses events
         * with that epoch.
         */
        static long nextEpoch() {
            try {
                synchronized (FxLog.class) {
                    return ++nextEpoch;
                }
            } catch (Throwable ignored) {
                return 0L;
            }
        }

        // Logs each distinct event once, with a global cap and a smaller cap for resource events.
        static void once(String phase, HubPortalGeometry.Key gate, long epoch, String detail,
                         int submitted, int retained) {
            try {
                synchronized (FxLog.class) {
                    // Example: after 64 distinct events nothing more is logged. After 8 resource
                    // events, further resource_ phases are dropped while other phases continue
                    // until the global cap.
                    if (attempts >= 64 || epoch <= 0L) return;
                    boolean resourceEvent = phase.startsWith("resource_");
                    if (resourceEvent && resourceAttempts >= 8) return;
                    if (seen == null) seen = new HashSet<>();
                    // The key includes phase, gate, epoch and detail but not the counts, so the
                    // same event with different counts logs only once per epoch.
                    if (!seen.add(new Event(phase, gate, epoch, detail))) return;
                    attempts++;
                    if (resourceEvent) resourceAttempts++;
                    LOGGER.info(
                            "HubFX phase={} gate={} resourceEpoch={} detail={} count={} retained={}",
                            phase, gate == null ? "SESSION" : gate.name(), epoch, detail,
                            submitted, retained);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Returns null for a null session or a failing snapshot, and callers skip their logging on
         * null.
         */
        static HubEffectSession.Snapshot snapshot(HubEffectSession session) {
            try {
                return session == null ? null : session.snapshot();
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Always logs the observed state; additionally logs an admitted correlated reply when
         * observation went from absent to present with reason FRESH_CORRELATED_GRANT.
         */
        static void reply(HubEffectSession session, HubEffectSession.Snapshot before, long epoch) {
            try {
                final HubEffectSession.Snapshot after = snapshot(session);
                if (after != null) {
                    once("reply_observed", null, epoch, after.state().name()
                            + ':' + after.reason() + ":observation=" + after.observationPresent(),
                            after.activeHandles(), after.retainedCleanupHandles());
                }
                if (before != null && after != null && !before.observationPresent()
                        && after.observationPresent()
                        && "FRESH_CORRELATED_GRANT".equals(after.reason())) {
                    once("correlated_reply_admitted", null, epoch, "observation_absent_to_present",
                            0, after.retainedCleanupHandles());
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Logs an active session only when observation is present and resources are ready, and
         * separately logs retained cleanup handles.
         */
        static void session(HubEffectSession session, long epoch) {
            try {
                final HubEffectSession.Snapshot snapshot = snapshot(session);
                if (snapshot == null) return;
                if (snapshot.state() == HubEffectSession.State.ACTIVE
                        && snapshot.observationPresent() && snapshot.resourcesReady()) {
                    once("session_active", null, epoch, snapshot.reason(),
                            snapshot.activeHandles(), snapshot.retainedCleanupHandles());
                }
                if (snapshot.retainedCleanupHandles() != 0) {
                    once("session_cleanup_retained", null, epoch, snapshot.reason(),
                            0, snapshot.retainedCleanupHandles());
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Logs only when active handles went from nonzero to zero, and picks the phase name by
         * whether any cleanup handles remain retained.
         */
        static void retired(HubEffectSession session, HubEffectSession.Snapshot before,
                            long epoch, String reason) {
            try {
                final HubEffectSession.Snapshot after = snapshot(session);
                if (before != null && after != null && before.activeHandles() != 0
                        && after.activeHandles() == 0) {
                    once(after.retainedCleanupHandles() == 0 ? "handle_cleanup_returned"
                                    : "handle_cleanup_retained", null, epoch, reason,
                            before.activeHandles(), after.retainedCleanupHandles());
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * The resource_ prefix places this event under the smaller resource cap.
         */
        static void resourceRetired(HubEffectSession session, long epoch) {
            try {
                final HubEffectSession.Snapshot snapshot = snapshot(session);
                if (snapshot != null) once("resource_retire_returned", null, epoch,
                        "session_resources_retired", snapshot.activeHandles(),
                        snapshot.retainedCleanupHandles());
            } catch (Throwable ignored) {
            }
        }

        static void resourceReady(HubEffectSession session, long epoch) {
            try {
                final HubEffectSession.Snapshot snapshot = snapshot(session);
                if (snapshot != null) once("resource_ready", null, epoch,
                        "mark_resources_ready_returned_true", snapshot.activeHandles(),
                        snapshot.retainedCleanupHandles());
            } catch (Throwable ignored) {
            }
        }

        /**
         * A failure reads as empty, which only suppresses the submit log line.
         */
        static boolean nonempty(QuadParticleRenderState state) {
            try {
                return !state.isEmpty();
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Logs once for the first spark carrying a positive epoch. Waterfall sparks keep epoch 0,
         * so only gate sparks trigger this line.
         */
        static void submitted(List<Spark> snapshot) {
            try {
                for (Spark spark : snapshot) {
                    if (spark.diagnosticEpoch > 0L) {
                        once("owned_nonempty_submit_returned", null, spark.diagnosticEpoch,
                                "owned_group_call_returned_pixels_unverified", snapshot.size(), 0);
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Sparks in OWNED_GROUP are managed here; one render state object is reused for every
     * extraction.
     */
    private static final class OwnedGroup extends ParticleGroup<Spark> {
        private final OwnedRenderState state = new OwnedRenderState();

        OwnedGroup(ParticleEngine engine) {
            super(engine);
        }

        @Override
        public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera gameplayCamera, float partialTick) {
            // An immutable copy is taken so the render state does not see particles added or
            // removed after extraction.
            state.particles = List.copyOf(particles);
            state.camera = gameplayCamera;
            state.partial = partialTick;
            return state;
        }
    }

    private static final class OwnedRenderState implements ParticleGroupRenderState {
        private List<Spark> particles = List.of();
        private Camera camera;
        private float partial;

        @Override
        public void submit(SubmitNodeCollector nodes, CameraRenderState gameplayCamera) {
            final QuadParticleRenderState quads = new QuadParticleRenderState();
            final List<Spark> submitted = new ArrayList<>();
            for (Spark spark : particles) {
                if (!spark.isAlive()) continue;
                spark.extract(quads, camera, partial);
                if (spark.isAlive()) submitted.add(spark);
            }
            // Emptiness is sampled before submitting so the log line reflects what was handed to
            // the collector.
            final boolean nonempty = FxLog.nonempty(quads);
            // The whole batch is dropped if any surviving spark lost admission during extraction.
            if (submitted.stream().allMatch(Spark::admittedNow)) {
                quads.submit(nodes, gameplayCamera);
                if (nonempty) FxLog.submitted(submitted);
            } else {
                // Dropped quads are cleared rather than submitted, so nothing from this batch is
                // drawn.
                quads.clear();
            }
        }

        @Override
        public void clear() {
            // Releases the particle list and camera reference between frames.
            particles = List.of();
            camera = null;
        }
    }

    /**
     * Emits sparks along a portal's perimeter while the player is within 48 blocks and every
     * surface cell holds the expected frame block.
     */
    private final class GateEmitter implements HubEffectSession.OwnedEffect {
        private final HubPortalGeometry.Key key;
        private final HubEffectSession.Ticket ticket;
        private final List<HubPortalGeometry.Cell> cells;
        private final List<Particle> particles = new ArrayList<>();
        /**
         * Captured from the outer field at construction, so log lines stay keyed to the epoch in
         * which the emitter was created.
         */
        private final long diagnosticEpoch = diagnosticResourceEpoch;
        private boolean stopped;
        /**
         * Starting at Long.MIN_VALUE guarantees the first eligible tick emits.
         */
        private long lastTick = Long.MIN_VALUE;

        GateEmitter(HubPortalGeometry.Key key, HubEffectSession.Ticket ticket) {
            this.key = key;
            this.ticket = ticket;
            cells = HubPortalGeometry.surfaceCells(key);
        }

        /**
         * Checks every surface cell. An unloaded chunk or a wrong block logs its reason once and
         * returns false; the PVE gate accepts glass or lamp, the others only their own bars.
         */
        private boolean geometry(ClientLevel level) {
            for (HubPortalGeometry.Cell cell : cells) {
                final BlockPos position = new BlockPos(cell.x(), cell.y(), cell.z());
                if (!level.hasChunkAt(position)) {
                    FxLog.once("gate_geometry_rejected", key, diagnosticEpoch, "chunk_unloaded", 0, 0);
                    return false;
                }
                final BlockState state = level.getBlockState(position);
                final boolean matchesGeometry =
                        key == HubPortalGeometry.Key.PVE
                                ? state.is(HubFrameAnchors.PVE_SURFACE_GLASS.get())
                                        || state.is(HubFrameAnchors.PVE_SURFACE_LAMP.get())
                                : state.is(key == HubPortalGeometry.Key.FRONTIER
                                        ? HubFrameAnchors.FRONTIER_SURFACE_BARS.get()
                                        : HubFrameAnchors.TRAINER_SURFACE_BARS.get());
                if (!matchesGeometry) {
                    FxLog.once("gate_geometry_rejected", key, diagnosticEpoch, "surface_mismatch", 0, 0);
                    return false;
                }
            }
            return true;
        }

        @Override
        public void emit(HubEffectSession.Frame frame) {
            // The passed frame is ignored in favor of a fresh one, so emission uses the player's
            // position at this moment.
            final HubEffectSession.Frame current = liveFrame();
            if (stopped || !admitted(ticket, current)) return;
            final ClientLevel level = (ClientLevel) current.binding().level();
            final double deltaX = current.x() - key.centerX();
            final double deltaY = current.y() - key.centerY();
            final double deltaZ = current.z() - key.frontZ();
            // 2304 is 48 blocks squared.
            final boolean far = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > 2304.0D;
            if (far || !geometry(level)) {
                if (far) FxLog.once("gate_not_near", key, diagnosticEpoch, "outside_48_blocks", 0, 0);
                removeParticles();
                return;
            }
            FxLog.once("gate_near_geometry_ready", key, diagnosticEpoch, "all_surface_cells_matched", cells.size(), 0);
            // Drops references to sparks that expired or removed themselves.
            particles.removeIf(particle -> !particle.isAlive());
            final long tick = level.getGameTime();
            // Emits at most once per game tick and only on ticks divisible by 5; for example tick
            // 100 emits, while ticks 101 to 104 and a second call at tick 100 do nothing.
            if (tick == lastTick || tick % 5L != 0L) return;
            lastTick = tick;
            // Two sparks per burst. The perimeter parameter is tick·0.11 + count·13 + ordinal·7;
            // tick 100, count 1, ordinal 2 gives 11 + 13 + 14 = 38.
            for (int count = 0; count < 2; count++) {
                final HubPortalGeometry.Point point = HubPortalGeometry.perimeter(key,
                        tick * 0.11D + count * 13 + key.ordinal() * 7);
                if (!session.admitsPosition(ticket, current, point.x(), point.y(), point.z())) continue;
                // The engine creates and enqueues the particle; until arm runs it is invisible,
                // has lifetime 1 and denies every position.
                final var engineParticle = Minecraft.getInstance().particleEngine.createParticle(
                        HubSparkTypes.GATE_SPARK.get(), point.x(), point.y(), point.z(), 0.0D, 0.012D, 0.009D);
                // The particle must be this class, in the same level and with the named sprite;
                // otherwise it is removed and this emit call ends with an exception.
                if (!(engineParticle instanceof Spark spark)
                        || !spark.forLevel(level) || !spark.originalSprite) {
                    if (engineParticle != null) engineParticle.remove();
                    throw new IllegalStateException("Original hub spark provider or sprite unavailable");
                }
                // Admission is checked again after creation; an unadmitted spark is removed before
                // it is armed.
                if (!admitted(ticket, liveFrame())) {
                    spark.remove();
                    return;
                }
                // The closure consults the stopped flag and a fresh position admission each time
                // the spark ticks or extracts.
                spark.arm(key, (x, y, z) -> !stopped && admittedPosition(ticket, x, y, z));
                particles.add(spark);
                spark.diagnosticEpoch = diagnosticEpoch;
                FxLog.once("spark_armed_after_engine_enqueue", key, diagnosticEpoch,
                        "original_sprite_same_level", 1, 0);
            }
        }

        /**
         * Walks backward so removing by index does not shift entries still to visit. A particle
         * whose remove throws stays in the list for a later attempt. The first failure is kept: an
         * Error is rethrown as is, and any other failure is wrapped.
         */
        private void removeParticles() {
            final int before = particles.size();
            Throwable retained = null;
            for (int index = particles.size() - 1; index >= 0; index--) {
                try {
                    particles.get(index).remove();
                    particles.remove(index);
                } catch (Throwable failure) {
                    if (retained == null) retained = failure;
                }
            }
            if (retained != null) FxLog.once("owned_particle_cleanup_retained", key, diagnosticEpoch,
                    "remove_failed", before, particles.size());
            if (retained instanceof Error error) throw error;
            if (retained != null) throw new IllegalStateException("Owned particle cleanup incomplete", retained);
            if (before != 0) FxLog.once("owned_particle_removals_returned", key, diagnosticEpoch,
                    "owned_list_empty", before, 0);
        }

        @Override
        public void close() {
            // Set before removal so the sparks' closures deny admission even if some removal
            // fails.
            stopped = true;
            removeParticles();
        }
    }

    /**
     * Emits ambient sparks at a waterfall site while the player is within 64 blocks and the site's
     * lip and middle blocks hold water.
     */
    private final class FallEmitter implements HubEffectSession.OwnedEffect {
        private final HubWaterfallSites.Site site;
        private final HubEffectSession.Ticket ticket;
        private final List<Particle> particles = new ArrayList<>();
        private boolean stopped;
        private long lastTick = Long.MIN_VALUE;

        FallEmitter(HubWaterfallSites.Site site, HubEffectSession.Ticket ticket) {
            this.site = site;
            this.ticket = ticket;
        }

        @Override
        public void emit(HubEffectSession.Frame frame) {
            final HubEffectSession.Frame current = liveFrame();
            if (stopped || !admitted(ticket, current)) return;
            final ClientLevel level = (ClientLevel) current.binding().level();
            final double deltaX = current.x() - site.midX();
            final double deltaY = current.y() - site.midY();
            final double deltaZ = current.z() - site.midZ();
            // BlockPos.containing floors the site coordinates to the enclosing block.
            final BlockPos lip = BlockPos.containing(site.lipX(), site.lipY(), site.lipZ());
            final BlockPos middle = BlockPos.containing(site.midX(), site.midY(), site.midZ());
            // 4096 is 64 blocks squared; both sampled blocks must still hold water.
            if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > 4096.0D
                    || !level.hasChunkAt(lip) || !level.hasChunkAt(middle)
                    || !level.getFluidState(lip).is(FluidTags.WATER)
                    || !level.getFluidState(middle).is(FluidTags.WATER)) {
                // Any failed condition removes every tracked spark.
                clear();
                return;
            }
            particles.removeIf(particle -> !particle.isAlive());
            final long tick = level.getGameTime();
            if (tick == lastTick || tick % 5L != 0L) return;
            lastTick = tick;
            // Three sparks per burst: index 0 at the middle, index 1 at the receiving point raised
            // by 0.30, index 2 at the middle raised by 6.0. The sine offset, up to ±2.25, shifts X
            // for site ids containing north or south and Z otherwise; at tick 100, index 0 gives
            // sin(17)·2.25, about −2.16.
            for (int index = 0; index < 3; index++) {
                final double offset = Math.sin(tick * 0.17D + index * 2.1D) * 2.25D;
                double sampleX = index == 1 ? site.receivingX() : site.midX();
                double sampleY = index == 1 ? site.receivingY() + 0.30D : site.midY() + index * 3.0D;
                double sampleZ = index == 1 ? site.receivingZ() : site.midZ();
                if (site.id().contains("north") || site.id().contains("south")) sampleX += offset;
                else sampleZ += offset;
                if (!admittedPosition(ticket, sampleX, sampleY, sampleZ)) continue;
                final var engineParticle = Minecraft.getInstance().particleEngine.createParticle(
                        HubSparkTypes.GATE_SPARK.get(), sampleX, sampleY, sampleZ, 0.0D, 0.012D, 0.0D);
                if (!(engineParticle instanceof Spark spark)
                        || !spark.forLevel(level) || !spark.originalSprite) {
                    if (engineParticle != null) engineParticle.remove();
                    throw new IllegalStateException("Original waterfall sprite unavailable");
                }
                if (!admitted(ticket, liveFrame())) {
                    spark.remove();
                    return;
                }
                // The burst index doubles as the ambient layer, which selects size, opacity and
                // color.
                spark.armAmbient(index, (x, y, z) -> !stopped && admittedPosition(ticket, x, y, z));
                particles.add(spark);
            }
        }

        /**
         * Removes each tracked particle, then empties the list.
         */
        private void clear() {
            for (Particle particle : particles) particle.remove();
            particles.clear();
        }

        @Override
        public void close() {
            // Set before clearing so the closures of sparks still in flight deny admission.
            stopped = true;
            clear();
        }
    }

    @FunctionalInterface
    private interface PositionAdmission {
        boolean permits(double x, double y, double z);
    }

    /**
     * Engine particle that deletes itself whenever its admission check fails, and is drawn through
     * OWNED_GROUP in the translucent layer.
     */
    private static final class Spark extends SingleQuadParticle {
        /**
         * Volatile because FxLog reads it during submission; it stays 0 for waterfall sparks.
         */
        private volatile long diagnosticEpoch;
        private final boolean originalSprite;
        /**
         * Default denies everything, so a spark that is never armed is removed on its first tick
         * or extraction.
         */
        private PositionAdmission position = (x, y, z) -> false;
        private boolean armed;
        /**
         * Ceiling for the fade in tick; gate sparks keep 1.0.
         */
        private float maximumAlpha = 1.0F;

        Spark(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
              TextureAtlasSprite sprite) {
            super(level, x, y, z, sprite);
            xd = vx;
            yd = vy;
            zd = vz;
            hasPhysics = false;
            gravity = 0.0F;
            friction = 1.0F;
            // Unarmed sparks are invisible and expire after one tick.
            lifetime = 1;
            alpha = 0.0F;
            // Records whether the provider handed out the sprite named ORIGINAL_SPARK; emitters
            // reject sparks without it.
            originalSprite = sprite.contents().name().equals(ORIGINAL_SPARK);
        }

        /**
         * Gate sparks live 24 ticks at size 0.12, fully opaque, tinted with the key's color.
         */
        void arm(HubPortalGeometry.Key key, PositionAdmission admission) {
            position = admission;
            armed = true;
            lifetime = 24;
            quadSize = 0.12F;
            alpha = 1.0F;
            setColor(key.red(), key.green(), key.blue());
        }

        /**
         * Layer 0 is size 0.45 at opacity 0.22; layer 1 is size 0.18 at 0.60 with red 0.86; layer
         * 2 is size 0.08 at 0.60. The other two layers use red 0.18, and every layer has green
         * 0.94 and blue 1.0.
         */
        void armAmbient(int layer, PositionAdmission admission) {
            position = admission;
            armed = true;
            lifetime = 20;
            quadSize = layer == 0 ? 0.45F : layer == 1 ? 0.18F : 0.08F;
            maximumAlpha = layer == 0 ? 0.22F : 0.60F;
            alpha = maximumAlpha;
            setColor(layer == 1 ? 0.86F : 0.18F, 0.94F, 1.0F);
        }

        boolean forLevel(ClientLevel expected) {
            // Identity comparison, so a spark created in a previous level object never matches.
            return level == expected;
        }

        @Override
        public ParticleRenderType getGroup() {
            return OWNED_GROUP;
        }

        private boolean admittedNow() {
            return armed && position.permits(x, y, z);
        }

        /**
         * A spark failing admission is removed instead of drawn, which OwnedRenderState then sees
         * as not alive.
         */
        @Override
        public void extract(QuadParticleRenderState quads, Camera camera, float partialTick) {
            if (!admittedNow()) {
                remove();
                return;
            }
            super.extract(quads, camera, partialTick);
        }

        @Override
        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        @Override
        public void tick() {
            // Checked both before and after super.tick because movement during the tick can carry
            // the spark out of its admitted region.
            if (!armed || !position.permits(x, y, z)) {
                remove();
                return;
            }
            super.tick();
            if (!isAlive()) return;
            if (!position.permits(x, y, z)) {
                remove();
                return;
            }
            // Linear fade by age; for example an ambient layer 1 spark at age 10 of 20 has alpha
            // 0.60 × 0.5 = 0.30.
            alpha = maximumAlpha * Math.max(0.0F, 1.0F - (float) age / lifetime);
        }
    }
}
