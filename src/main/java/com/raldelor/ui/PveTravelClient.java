/*
 * Client half of PvE travel: shows the server's offer of where to arrive and sends back the
 * player's choice. An Offer payload is checked against the local player, connection, dimension and
 * open screens, then shown as a TravelScreen. The static current field links the open screen to
 * the Result handler and the tick check. The player's choice goes to the server as a Select
 * carrying the offer token, and results are accepted only with the same token. A tick counter
 * serves as the clock for expiry, and each tick closes and cancels the screen once it is replaced
 * or no longer valid.
 */
package com.raldelor.ui;

import com.mojang.logging.LogUtils;
import com.raldelor.hub.pve.PveTravel;
import com.raldelor.hub.pve.PveTravelPackets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.HandlerThread;

public final class PveTravelClient {
    /**
     * Goes up by one on every client tick; expiry deadlines are measured against it.
     */
    private static long ticks;
    /**
     * The one travel screen in progress, or null. It is cleared on close, on a MOVED or CANCELLED
     * result, or when the tick check finds it replaced or invalid.
     */
    private static TravelScreen current;
    /**
     * The budget only goes down, so at most four diagnostic lines are logged while the class stays
     * loaded.
     */
    private static int diagnosticBudget = 4;

    private static void diagnostic(String reason) {
        if (diagnosticBudget <= 0) return;
        diagnosticBudget--;
        // Any failure while logging is swallowed, so a diagnostic cannot break the packet handler
        // or tick that called it.
        try {
            LogUtils.getLogger()
                .warn("PvE offer diagnostic: {}", reason);
        } catch (Throwable ignored) {
        }
    }

    private PveTravelClient() {}

    public static void attach(IEventBus mod) {
        mod.addListener(PveTravelClient::register);
        NeoForge.EVENT_BUS.addListener(PveTravelClient::tick);
    }

    private static void register(RegisterClientPayloadHandlersEvent event) {
        event.register(PveTravelPackets.Offer.TYPE, HandlerThread.MAIN, (offer, context) -> {
            var mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null || mc.getConnection() == null) {
                diagnostic("rejected: native player, level or connection missing");
                return;
            }
            // The packet must come over the client's own connection, for its own player, and name
            // that player's UUID as actor.
            if (context.connection() != mc.getConnection().getConnection()
                || context.player() != mc.player
                || !offer.actor().equals(mc.player.getUUID())) {
                diagnostic("rejected: native binding mismatch");
                return;
            }
            // An offer is refused rather than replacing a screen or overlay the player already has
            // open.
            if (mc.gui.screen() != null) {
                diagnostic("rejected: another screen present");
                return;
            }
            if (mc.gui.overlay() != null) {
                diagnostic("rejected: overlay present");
                return;
            }
            if (!offer.dimension().equals(mc.level.dimension().identifier().toString())) {
                diagnostic("rejected: current dimension mismatch");
                return;
            }
            // valid() then applies the expiry, position and reach checks before the screen is
            // stored and shown.
            var screen = new TravelScreen(offer, mc);
            if (!screen.valid()) {
                diagnostic("rejected: initial offer validity check failed");
                return;
            }
            // current is set before the screen opens, so the Result handler and the tick check can
            // find it.
            current = screen;
            mc.setScreenAndShow(screen);
            diagnostic("accepted: travel screen submitted");
        });
        event.register(PveTravelPackets.Result.TYPE, HandlerThread.MAIN, (result, context) -> {
            var mc = Minecraft.getInstance();
            var screen = current;
            // A result is ignored unless the screen is still valid, it arrives for the same player
            // and connection, and its token equals the offer's token.
            if (screen == null || !screen.valid()
                || context.player() != mc.player
                || context.connection() != mc.getConnection().getConnection()
                || !screen.offer.token().equals(result.token())) {
                return;
            }
            screen.result(result.status());
        });
    }

    private static void tick(ClientTickEvent.Post event) {
        ticks++;
        var screen = current;
        if (screen == null) return;
        var mc = Minecraft.getInstance();
        // Fires when another screen or none has replaced the travel screen, or when valid() fails.
        // cancel() sends CANCEL only while unfinished and still valid, and the screen is closed
        // only if still showing.
        if (mc.gui.screen() != screen || !screen.valid()) {
            diagnostic(mc.gui.screen() != screen
                ? "closed: travel screen replaced" : "closed: offer validity check failed");
            screen.cancel();
            current = null;
            if (mc.gui.screen() == screen) mc.setScreenAndShow(null);
        }
    }

    /**
     * Captures the player, level and connection at creation; valid() requires the client to still
     * hold those exact instances.
     */
    private static final class TravelScreen extends Screen {
        final PveTravelPackets.Offer offer;
        final Object player;
        final Object level;
        final Object connection;
        /**
         * Tick deadline: for ticks = 1000 and lifetime = 200, the screen is valid through tick
         * 1199. A LOADING result moves it forward.
         */
        long expires;
        Button base, random;
        /**
         * waiting means a Select was sent and the buttons are off; finished means no further
         * Select or CANCEL is sent.
         */
        boolean finished, waiting;
        String notice = "Choose a PvE arrival. Your progress stays with you.";

        TravelScreen(PveTravelPackets.Offer offer, Minecraft mc) {
            super(Component.literal("PvE Adventure"));
            this.offer = offer;
            this.player = mc.player;
            this.level = mc.level;
            this.connection = mc.getConnection();
            this.expires = ticks + offer.lifetime();
            if (!offer.base()) {
                notice = "Choose New adventure. Save a home later with /primalrealms sethome.";
            }
        }

        /**
         * The eye must be at least one block past the offered block's z, in interaction range of
         * the block, and within reach of its centre. Reach is compared squared, so for reach 4 the
         * squared distance must be at most 16.
         */
        boolean valid() {
            var mc = Minecraft.getInstance();
            return ticks < expires
                && mc.player == player && mc.level == level
                && mc.getConnection() == connection
                && mc.player != null && mc.player.isAlive() && !mc.player.isRemoved()
                && mc.level != null
                && offer.dimension().equals(mc.level.dimension().identifier().toString())
                && mc.player.getEyePosition().z >= offer.z() + 1
                && mc.player.isWithinBlockInteractionRange(
                    new BlockPos(offer.x(), offer.y(), offer.z()), 0)
                && mc.player.getEyePosition().distanceToSqr(
                    offer.x() + .5, offer.y() + .5, offer.z() + .5)
                    <= offer.reach() * offer.reach();
        }

        @Override
        protected void init() {
            // Buttons are up to 240 wide with 12px margins, starting no higher than y = 65 so the
            // notice fits above. For a 320x240 screen: width 240, x 40, y = max(65, 105) = 105.
            int width = Math.max(1, Math.min(240, this.width - 24)), x = (this.width - width) / 2, y = Math.max(65, height / 2 - 15);
            base = addRenderableWidget(Button.builder(Component.literal("My PvE home"), button -> choose(PveTravel.Choice.OWNED_BASE))
                .bounds(x, y, width, 20).build());
            random = addRenderableWidget(Button.builder(Component.literal("New adventure"), button -> choose(PveTravel.Choice.RANDOM))
                .bounds(x, y + 24, width, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Stay in Hub"), button -> onClose())
                .bounds(x, y + 48, width, 20).build());
            // init runs again on resize, so the active flags are restored from offer.base() and
            // waiting.
            base.active = offer.base() && !waiting;
            random.active = !waiting;
        }

        void choose(PveTravel.Choice choice) {
            // Ignored once finished, while waiting, when the offer is no longer valid, or when a
            // home is chosen but none is offered.
            if (finished || waiting || !valid() || choice == PveTravel.Choice.OWNED_BASE && !offer.base()) return;
            waiting = true;
            base.active = false;
            random.active = false;
            notice = "Checking your destination...";
            // Buttons stay disabled until a Result with this token arrives.
            ClientPacketDistributor.sendToServer(new PveTravelPackets.Select(offer.token(), choice));
        }

        void result(PveTravel.Status status) {
            // LOADING keeps waiting and resets the deadline to loadLifetime ticks from now; it is
            // ignored once finished.
            if (status == PveTravel.Status.LOADING && !finished) {
                waiting = true;
                expires = ticks + offer.loadLifetime();
                notice = "Preparing a safe PvE destination...";
                return;
            }
            // Closes directly instead of through onClose, so no CANCEL follows a completed or
            // cancelled move.
            if (status == PveTravel.Status.MOVED || status == PveTravel.Status.CANCELLED) {
                finished = true;
                current = null;
                Minecraft.getInstance().setScreenAndShow(null);
                return;
            }
            // Any other status shows its message and finishes the screen with both travel buttons
            // off. Stay in Hub then closes it without sending CANCEL.
            notice = switch (status) {
                case NO_BASE -> "No PvE home saved. Use /primalrealms sethome in PvE.";
                case BASE_CHANGED -> "Your saved home changed. Stay in Hub and use the gate again.";
                case NO_SAFE_DESTINATION -> "No safe destination was found. You remain in Hub.";
                case TIMED_OUT -> "Destination preparation timed out. You remain in Hub.";
                case LOAD_FAILED -> "Destination preparation failed. You remain in Hub.";
                case CLEANUP_FAILED -> "Travel resources need server review. Do not retry.";
                case DENIED -> "Safety or access checks refused travel. Ask staff to review this destination.";
                case STALE -> "This offer expired or its starting point changed. Close and use the gate again.";
                case COMMIT_UNCONFIRMED -> "Travel could not be confirmed. Ask the server team; do not retry.";
                default -> "PvE travel is unavailable. Stay in Hub.";
            };
            finished = true;
            base.active = false;
            random.active = false;
        }

        /**
         * finished is set after the check, so a screen sends at most one CANCEL.
         */
        void cancel() {
            if (!finished && valid()) {
                ClientPacketDistributor.sendToServer(new PveTravelPackets.Select(offer.token(), PveTravel.Choice.CANCEL));
            }
            finished = true;
        }

        /**
         * Both Escape and the Stay in Hub button come here. current is cleared only if it still
         * points at this screen.
         */
        @Override
        public void onClose() {
            cancel();
            if (current == this) current = null;
            if (Minecraft.getInstance().gui.screen() == this) Minecraft.getInstance().setScreenAndShow(null);
        }

        /**
         * Not a pause screen, so a single-player world keeps running while the choice is open.
         */
        @Override
        public boolean isPauseScreen() { return false; }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Draws a translucent panel, the title, and the notice wrapped to the width and spaced
            // 10px from y = 35. The footer hints come next, and super draws the buttons on top.
            graphics.fill(0, 0, width, height, 0xE0142430);
            graphics.centeredText(font, "PvE ADVENTURE", width / 2, 16, 0xFF72EEED);
            int y = 35;
            for (var line : font.split(Component.literal(notice), Math.max(1, width - 24))) {
                graphics.text(font, line, 12, y, 0xFFFFFFFF);
                y += 10;
            }
            if (!offer.base()) graphics.centeredText(font, "No PvE home saved", width / 2, height - 30, 0xFFEEEEEE);
            graphics.centeredText(font, "Return with /primalrealms hub", width / 2, height - 16, 0xFFEEEEEE);
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public Component getNarrationMessage() {
            // Narration speaks the visible text, with the command slash spelled out as a word.
            return Component.literal("PvE Adventure. " + notice
                + (offer.base()
                    ? " My PvE home is available. "
                    : " No PvE home saved. Use slash primalrealms sethome in PvE. ")
                + "New adventure, or stay in Hub. Return with slash primalrealms hub.");
        }
    }
}
