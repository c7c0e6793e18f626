/*
 * Client-side state machine for cosmetic selection and the hub arrival flow, kept in static fields
 * tied to one server connection. Packet handlers and the per-tick hook call checkConnection first,
 * which wipes all per-connection state when the packet listener changes. A chosen skin is kept in
 * the pending store and sent as a Select packet, then confirmed or refused by Sync packets that
 * also fill a per-player cache used for rendering. Hub intro offers are validated, held with a
 * deadline, and opened by tick once the player stands inside the offered box, acknowledging the
 * render once through the screen's callback.
 */
package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticChoice;
import com.raldelor.cosmetics.CosmeticPackets;
import com.raldelor.hub.HubGuidePayload;
import com.raldelor.hub.HubIntroPackets;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.LoggerFactory;

public final class ClientCosmetics {
    /**
     * Confirmed cosmetic per player UUID from Sync packets; cleared on every connection change and
     * limited to 4096 new players in receive.
     */
    private static final Map<UUID, CosmeticChoice> choices = new HashMap<>();
    /**
     * Selection waiting to be sent, constructed with a path under the config directory; save
     * reports whether it could be stored locally.
     */
    private static final PendingCosmetic pending = new PendingCosmetic(FMLPaths.CONFIGDIR.get().resolve("primalrealms-pending-skin.txt"));
    /**
     * sent stops tick from resending the pending selection; prompt asks tick to open the
     * first-cosmetic screen; promptDeferred suppresses that prompt until the connection changes;
     * guideShown limits the arrival guide to once per connection.
     */
    private static boolean sent, prompt, promptDeferred, guideShown;
    /**
     * Identity of the packet listener the state below belongs to; compared by reference in
     * checkConnection and against callback sources.
     */
    private static Object connection;
    private static UUID pendingPrompt, pendingGuide;
    private static HubArrivalScreen guideRoot;
    /**
     * An offer waits in pendingIntro until tick can show it, then moves to activeIntro while its
     * guide screen is up; both are matched by nonce.
     */
    private static HubIntroPackets.Offer pendingIntro, activeIntro;
    /**
     * nanoTime deadline for one automatic resend after a rate-limited reply; zero means none is
     * scheduled.
     */
    private static long retryAt;
    /**
     * Player and level instances captured when the offer arrived; a respawn or world change
     * replaces them and invalidates the offer.
     */
    private static Object introPlayer, introLevel;
    private static long introExpires;
    private static boolean introAckSent;
    private static int retryCount;
    /**
     * Last user-facing message; statusFor may replace the success messages when the wardrobe
     * selection differs from the confirmed one.
     */
    public static String status;
    private static boolean guideOpen;

    static {
        status = "Join a server with the cosmetic companion to equip.";
    }

    public static void receiveHubGuide(HubGuidePayload payload) {
        checkConnection();
        // Only first arrivals queue the guide, and at most once per connection, since guideShown
        // is reset only by checkConnection.
        if (payload.firstArrival() && !guideShown) {
            pendingGuide = payload.player();
        }
    }

    public static void receiveHubIntro(HubIntroPackets.Offer offer, Object source) {
        checkConnection();
        Minecraft local = Minecraft.getInstance();
        // Drops offers that did not come from the current connection, or that arrive before the
        // player, level or Shown channel exist, since no acknowledgement could be sent.
        if (local.player == null || local.level == null || local.getConnection() == null
                || local.getConnection().getConnection() != source
                || !local.getConnection().hasChannel(HubIntroPackets.Shown.TYPE)) return;
        if (local.player != null && !offer.player().equals(local.player.getUUID())) return;
        // Repeated offers whose nonce is already pending or active are ignored, so a resend does
        // not restart the deadline.
        if (pendingIntro != null && pendingIntro.nonce().equals(offer.nonce())
                || activeIntro != null && activeIntro.nonce().equals(offer.nonce())) return;
        // While any guide is open a new offer is discarded rather than queued.
        if (guideOpen) return;
        pendingIntro = offer;
        introPlayer = local.player;
        introLevel = local.level;
        // 30_000_000_000 ns is 30 seconds; this deadline covers both waiting to open and waiting
        // for the render acknowledgement.
        introExpires = System.nanoTime() + 30_000_000_000L;
        introAckSent = false;
        // An intro supersedes a queued plain arrival guide.
        pendingGuide = null;
    }

    public static void cancelHubIntro(HubIntroPackets.Cancel cancellation, Object source) {
        checkConnection();
        Minecraft local = Minecraft.getInstance();
        if (local.getConnection() == null || local.getConnection().getConnection() != source) return;
        // A pending offer is simply forgotten; only the active one has a screen to close.
        if (pendingIntro != null && pendingIntro.nonce().equals(cancellation.nonce())) pendingIntro = null;
        if (activeIntro == null || !activeIntro.nonce().equals(cancellation.nonce())) return;
        // Ownership is checked before guideRoot is cleared, because ownsGuide needs it; the screen
        // is closed only if it is the guide or one opened from it.
        boolean closeRender = ownsGuide(local.gui.screen());
        activeIntro = null;
        guideRoot = null;
        guideOpen = false;
        if (closeRender) local.setScreenAndShow(null);
    }

    private static boolean ownsGuide(Screen current) {
        if (guideRoot == null) {
            return false;
        }
        Screen cursor = current;
        // Walks the introParent chain from the current screen, so a RealmScreen or guide opened on
        // top of the guide still counts as owned; any other screen type ends the walk, and the
        // 64-step limit stops it on a very long or looping chain.
        for (int depth = 0; cursor != null && depth < 64; depth++) {
            if (cursor == guideRoot) return true;
            if (cursor instanceof RealmScreen realm) cursor = realm.introParent();
            else if (cursor instanceof HubArrivalScreen guide) cursor = guide.introParent();
            else return false;
        }
        return false;
    }

    private static boolean introLocalSafe(HubIntroPackets.Offer offer) {
        Minecraft local = Minecraft.getInstance();
        LocalPlayer player = local.player;
        // Valid only for the same player and level objects captured on receipt, a living standing
        // player that is not riding, carrying, sleeping, burning or flying, in the offer's
        // dimension compared as an identifier string.
        if (player == null || local.level == null || player != introPlayer || local.level != introLevel
                || !player.getUUID().equals(offer.player()) || !player.isAlive() || player.isRemoved()
                || player.isSleeping() || player.isPassenger() || player.isVehicle() || player.isOnFire()
                || player.getAbilities().flying || player.getPose() != Pose.STANDING
                || !local.level.dimension().identifier().toString().equals(offer.dimension())) return false;
        AABB box = player.getBoundingBox();
        // The whole bounding box, not just the position, must lie inside the offer's bounds with
        // the player on the ground; non-finite coordinates fail.
        return Double.isFinite(player.getX()) && Double.isFinite(player.getY()) && Double.isFinite(player.getZ())
                && box.minX >= offer.minX() && box.maxX <= offer.maxX()
                && box.minY >= offer.minY() && box.maxY <= offer.maxY()
                && box.minZ >= offer.minZ() && box.maxZ <= offer.maxZ()
                && player.onGround();
    }

    private static boolean introRendered(HubArrivalScreen source, Object sourceConnection, UUID player, UUID nonce) {
        Minecraft local = Minecraft.getInstance();
        checkConnection();
        // Render callback from the guide screen; returns false when the connection, nonce, screen,
        // overlay or player no longer match, or when the deadline passed before any
        // acknowledgement was sent.
        if (connection != sourceConnection || activeIntro == null || !activeIntro.nonce().equals(nonce)
                || guideRoot != source || local.gui.screen() != source || local.gui.overlay() != null
                || local.player == null || !local.player.getUUID().equals(player)
                || !introAckSent && System.nanoTime() > introExpires || !introLocalSafe(activeIntro) || local.getConnection() == null) return false;
        // After the first acknowledgement the deadline no longer applies, but the identity and
        // safety checks still run on every call.
        if (introAckSent) return true;
        // Set before sending, so a failed send is only logged and never repeated; the result stays
        // true either way.
        introAckSent = true;
        try {
            local.getConnection().send(new HubIntroPackets.Shown(nonce));
        } catch (RuntimeException exception) {
            LoggerFactory.getLogger(ClientCosmetics.class).warn("Hub intro render acknowledgement was not confirmed", exception);
        }
        return true;
    }

    public static String statusFor(WardrobeSettings requested) {
        // Messages other than the two success ones are returned unchanged; a success message is
        // shown only while the wardrobe selection matches the local player's confirmed choice.
        if (!status.equals("Equipped and saved on this server.") && !status.equals("Server cosmetic restored.")) return status;
        checkConnection();
        Minecraft local = Minecraft.getInstance();
        if (local.player == null) return "Join a server with the cosmetic companion to equip.";
        CosmeticChoice confirmed = choices.get(local.player.getUUID());
        if (confirmed == null) return "No equipped skin confirmed for this connection.";
        // GIRL maps to FEMALE and every other presentation to MALE, the same mapping queue uses.
        CosmeticChoice.Presentation wanted = requested.presentation() == WardrobeSettings.Presentation.GIRL
                ? CosmeticChoice.Presentation.FEMALE : CosmeticChoice.Presentation.MALE;
        return confirmed.style().equals(requested.styleId()) && confirmed.presentation() == wanted
                ? status : "Selection changed. Press Equip to apply.";
    }

    public static void receive(CosmeticPackets.Sync sync) {
        checkConnection();
        // An empty style removes the entry; otherwise a new player is added only while fewer than
        // 4096 are cached, known players are always updated, and unparsable styles leave the entry
        // as it was.
        if (sync.style().isEmpty()) choices.remove(sync.player());
        else if (choices.size() < 4096 || choices.containsKey(sync.player()))
            CosmeticChoice.parse(sync.style(), sync.presentation()).ifPresent(choice -> choices.put(sync.player(), choice));
        // Remembers a NEW status for any player unless a selection is pending or the prompt was
        // deferred; tick turns it into a prompt only when the UUID is the local player's.
        if (sync.status().equals("NEW") && pending.get() == null && !promptDeferred) pendingPrompt = sync.player();
        if (!sync.status().equals("NEW") && sync.player().equals(pendingPrompt)) {
            pendingPrompt = null;
            prompt = false;
        }
        Minecraft local = Minecraft.getInstance();
        // Status changes below concern only the local player's own sync.
        if (local.player == null || !sync.player().equals(local.player.getUUID())) return;
        status = sync.status().equals("ACCEPTED") ? "Equipped and saved on this server."
                : sync.status().equals("NEW") ? "Choose your first BlockMonkey."
                : sync.status().equals("SYNC") ? "Server cosmetic restored."
                : "Server selection: " + sync.status();
        // A refused selection is removed from the pending store so tick stops resending it.
        if (sync.status().equals("INVALID")) {
            pending.discard();
            status = "Selection was refused. Choose a catalogue skin again.";
        }
        // Only the first rate limit per queued selection schedules a retry 11 seconds later; tick
        // then clears sent and increments retryCount, so later rate limits are not retried.
        if (sync.status().equals("RATE_LIMITED") && retryCount < 1) retryAt = System.nanoTime() + 11_000_000_000L;
        // Acknowledges the pending store with the choice the server accepted.
        if (sync.status().equals("ACCEPTED")) CosmeticChoice.parse(sync.style(), sync.presentation()).ifPresent(pending::acknowledged);
        if (sync.status().equals("NEW") && pending.get() == null && !promptDeferred) prompt = true;
    }

    public static CosmeticChoice forEntity(int entity) {
        Minecraft local = Minecraft.getInstance();
        if (local.level == null) return null;
        Entity target = local.level.getEntity(entity);
        if (!(target instanceof Player)) return null;
        CosmeticChoice known = choices.get(target.getUUID());
        // Players without a cached choice get the default when the server has the cosmetic Sync
        // channel, otherwise null; non-players and a missing level also give null.
        return known != null ? known
                : local.getConnection() != null && local.getConnection().hasChannel(CosmeticPackets.Sync.TYPE) ? CosmeticChoice.DEFAULT : null;
    }

    public static void queue(WardrobeSettings settings) {
        // Saving resets sent and the retry state, so the next tick sends the new choice on a
        // supported connection.
        boolean saved = pending.save(new CosmeticChoice(settings.styleId(), settings.presentation() == WardrobeSettings.Presentation.GIRL
                ? CosmeticChoice.Presentation.FEMALE : CosmeticChoice.Presentation.MALE));
        sent = false;
        retryAt = 0;
        retryCount = 0;
        status = saved ? "Skin selected. It will equip when you join a supported server." : "Skin selected for this session; local save unavailable.";
    }

    public static boolean equip(WardrobeSettings settings) {
        Minecraft local = Minecraft.getInstance();
        // Offline, the choice is only queued and tick sends it after joining; a connection without
        // the Select channel returns false and queues nothing.
        if (local.getConnection() == null) {
            queue(settings);
            return true;
        }
        if (!local.getConnection().hasChannel(CosmeticPackets.Select.TYPE)) return false;
        queue(settings);
        // Set after queue, which clears it, so tick does not send the same Select again.
        sent = true;
        local.getConnection().send(new CosmeticPackets.Select(settings.styleId(), settings.presentation() == WardrobeSettings.Presentation.GIRL ? "female" : "male"));
        status = "Waiting for server confirmation…";
        return true;
    }

    private static void checkConnection() {
        Minecraft local = Minecraft.getInstance();
        ClientPacketListener active = local.getConnection();
        // Compared by reference; the first call with no connection matches the initial null and
        // resets nothing.
        if (connection != active) {
            // Evaluated before guideRoot is cleared, since ownsGuide needs it to recognise the
            // guide's screens.
            boolean releaseGuide = activeIntro != null && ownsGuide(local.gui.screen());
            connection = active;
            choices.clear();
            prompt = false;
            pendingPrompt = null;
            sent = false;
            retryAt = 0;
            retryCount = 0;
            pendingGuide = null;
            guideShown = false;
            guideOpen = false;
            promptDeferred = false;
            pendingIntro = null;
            activeIntro = null;
            guideRoot = null;
            introAckSent = false;
            introExpires = 0;
            introPlayer = null;
            introLevel = null;
            if (releaseGuide) local.setScreenAndShow(null);
        }
    }

    private static void finishGuide(Object source, UUID player, boolean deferPrompt) {
        Minecraft local = Minecraft.getInstance();
        checkConnection();
        // Callbacks from a guide built for an earlier connection or another player are ignored,
        // leaving current state untouched.
        if (connection != source || local.player == null || !player.equals(local.player.getUUID())) return;
        guideOpen = false;
        guideRoot = null;
        activeIntro = null;
        // Deferring suppresses the first-cosmetic prompt for the rest of this connection.
        if (deferPrompt) {
            promptDeferred = true;
            prompt = false;
            pendingPrompt = null;
        }
        local.setScreenAndShow(null);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft local = Minecraft.getInstance();
        checkConnection();
        // Step order matters: resend, then clean up closed or invalid intros, then open at most
        // one new screen per tick, an intro before the arrival guide and the guide before the
        // first-cosmetic prompt.
        if (retryAt != 0 && System.nanoTime() >= retryAt) {
            retryAt = 0;
            retryCount++;
            sent = false;
        }
        // Sends the pending selection once per connection or retry; the prompt is cleared because
        // a selection is already on its way.
        if (!sent && pending.get() != null && local.player != null && local.getConnection() != null
                && local.getConnection().hasChannel(CosmeticPackets.Select.TYPE)) {
            CosmeticChoice choice = pending.get();
            local.getConnection().send(new CosmeticPackets.Select(choice.style(), choice.presentation().wire()));
            sent = true;
            prompt = false;
            pendingPrompt = null;
            status = "Waiting for server confirmation...";
        }
        // If the player left the guide's screen chain by other means, the guide is treated as
        // closed.
        if (guideOpen && guideRoot != null && !ownsGuide(local.gui.screen())) {
            guideOpen = false;
            guideRoot = null;
            activeIntro = null;
        }
        // A pending offer expires after its deadline or when the player or level object changes.
        if (pendingIntro != null && (System.nanoTime() > introExpires || local.player != introPlayer || local.level != introLevel))
            pendingIntro = null;
        if (activeIntro != null && !introLocalSafe(activeIntro)) {
            boolean closeRender = ownsGuide(local.gui.screen());
            activeIntro = null;
            guideRoot = null;
            guideOpen = false;
            if (closeRender) local.setScreenAndShow(null);
        }
        // An active intro that got no acknowledgement within the deadline is withdrawn.
        if (activeIntro != null && !introAckSent && System.nanoTime() > introExpires) {
            boolean closeRender = ownsGuide(local.gui.screen());
            activeIntro = null;
            guideRoot = null;
            guideOpen = false;
            if (closeRender) local.setScreenAndShow(null);
        }
        // An offer opens only with no screen or overlay up and the player inside its box;
        // otherwise it waits until its deadline.
        if (pendingIntro != null && local.getConnection() != null && local.gui.screen() == null
                && local.gui.overlay() == null && introLocalSafe(pendingIntro)) {
            // Connection and offer are captured so the screen's callbacks are checked against the
            // state at opening time.
            Object source = connection;
            HubIntroPackets.Offer offer = pendingIntro;
            pendingIntro = null;
            activeIntro = offer;
            guideOpen = true;
            introAckSent = false;
            guideRoot = new HubArrivalScreen(deferred -> finishGuide(source, offer.player(), deferred), screen -> introRendered(screen, source, offer.player(), offer.nonce()));
            local.setScreenAndShow(guideRoot);
            // Returning here leaves the prompt and guide checks for a later tick.
            return;
        }
        if (pendingPrompt != null && local.player != null && pendingPrompt.equals(local.player.getUUID())) prompt = true;
        // A guide queued for a UUID other than the local player's is dropped.
        if (pendingGuide != null && local.player != null && !pendingGuide.equals(local.player.getUUID())) pendingGuide = null;
        if (pendingGuide != null && local.player != null && local.level != null
                && local.gui.screen() == null && local.gui.overlay() == null) {
            Object source = connection;
            UUID arrived = pendingGuide;
            pendingGuide = null;
            guideShown = true;
            guideOpen = true;
            guideRoot = new HubArrivalScreen(deferred -> finishGuide(source, arrived, deferred));
            local.setScreenAndShow(guideRoot);
        } else if (prompt && !promptDeferred && !guideOpen && pendingGuide == null && pendingIntro == null && local.player != null && local.gui.screen() == null && local.gui.overlay() == null) {
            prompt = false;
            pendingPrompt = null;
            local.setScreenAndShow(new FirstCosmeticScreen());
        }
    }

    private ClientCosmetics() {}
}
