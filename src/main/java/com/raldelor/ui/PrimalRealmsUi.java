/*
 * Client-only entry point that wires listeners for server payloads, screen replacement, background
 * theming and menu shortcuts. The constructor registers some listeners on the mod bus and the rest
 * on the game bus. Hub intro, cosmetic and guide payloads go to ClientCosmetics, and PvE travel is
 * wired through PveTravelClient. A plain title screen is swapped for JungleTitleScreen as it
 * opens, and chosen screens get a JungleTheme background. After a title or pause screen
 * initialises, shortcut buttons go into free slots from MenuShortcutLayout, so they avoid the
 * widgets already present.
 */
package com.raldelor.ui;

import com.raldelor.cosmetics.CosmeticPackets;
import com.raldelor.hub.HubGuidePayload;
import com.raldelor.hub.HubIntroPackets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookSignScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.HandlerThread;

import org.slf4j.LoggerFactory;

@Mod(value = "primalrealms_ui", dist = Dist.CLIENT)
public final class PrimalRealmsUi {
    public PrimalRealmsUi(IEventBus bus) {
        PveTravelClient.attach(bus);
        bus.addListener(MonkeyPlayerLayer::addLayers);
        NeoForge.EVENT_BUS.addListener(MonkeyPlayerLayer::arm);
        bus.addListener(PrimalRealmsUi::clientPayloads);
        NeoForge.EVENT_BUS.addListener(ClientCosmetics::tick);
        NeoForge.EVENT_BUS.addListener(HudPackPriority::tick);
        // LOWEST priority makes screenReady run after listeners of higher priority, so widgets
        // they add in Init.Post are already present when the occupied slots are collected.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PrimalRealmsUi::screenReady);
        NeoForge.EVENT_BUS.addListener(PrimalRealmsUi::opening);
        NeoForge.EVENT_BUS.addListener(PrimalRealmsUi::background);
    }

    private static void clientPayloads(final RegisterClientPayloadHandlersEvent event) {
        // Intro offers run on the main thread and are passed on only when the packet's player is
        // the current client player; cancels are passed on without that check.
        event.register(HubIntroPackets.Offer.TYPE, HandlerThread.MAIN, (offer, context) -> {
            if (context.player() == Minecraft.getInstance().player) {
                ClientCosmetics.receiveHubIntro(offer, context.connection());
            }
        });
        event.register(HubIntroPackets.Cancel.TYPE, HandlerThread.MAIN, (cancel, context) ->
            ClientCosmetics.cancelHubIntro(cancel, context.connection()));
        // These two handlers give no handler thread, so they use enqueueWork to apply the update
        // on the main game thread.
        event.register(CosmeticPackets.Sync.TYPE, (sync, context) -> context.enqueueWork(() -> ClientCosmetics.receive(sync)));
        event.register(HubGuidePayload.TYPE, (guide, context) -> context.enqueueWork(() -> ClientCosmetics.receiveHubGuide(guide)));
    }

    private static void opening(final ScreenEvent.Opening opening) {
        // The exact class match leaves subclasses of TitleScreen as they are and swaps only the
        // plain vanilla title screen.
        if (opening.getNewScreen() != null && opening.getNewScreen().getClass() == TitleScreen.class) {
            opening.setNewScreen(new JungleTitleScreen());
        }
    }

    private static void background(final ScreenEvent.Render.Background event) {
        final Screen screen = event.getScreen();
        // Title, chat and container screens return early and keep their own backgrounds.
        if (screen instanceof TitleScreen || screen instanceof ChatScreen || screen instanceof AbstractContainerScreen) {
            return;
        }
        // Book screens match by exact class: the theme is drawn first, then the 192x192 book page
        // from a 256x256 sheet is centred at the top. For a width of 480, the page starts at x =
        // 144, y = 2.
        if (screen.getClass() == BookEditScreen.class || screen.getClass() == BookViewScreen.class || screen.getClass() == BookSignScreen.class) {
            final GuiGraphicsExtractor graphics = event.getGuiGraphics();
            JungleTheme.background(graphics, screen.width, screen.height, RealmScreen.menuSettings().highContrast());
            graphics.blit(RenderPipelines.GUI_TEXTURED, BookViewScreen.BOOK_LOCATION, (screen.width - 192) / 2, 2, 0, 0,
                192, 192, 256, 256);
            return;
        }
        // The package-prefix test also matches subpackages of the vanilla screens package;
        // container screens there were already excluded above. The tooltip confirm screen is
        // matched by its class name.
        if (screen instanceof ModListScreen
            || screen instanceof ConfigurationScreen
            || screen instanceof ConfigurationScreen.ConfigurationSectionScreen
            || screen.getClass().getName().equals("net.neoforged.neoforge.client.gui.ConfigurationScreen$TooltipConfirmScreen")
            || screen.getClass().getPackageName().startsWith("net.minecraft.client.gui.screens")) {
            JungleTheme.background(event.getGuiGraphics(), screen.width, screen.height, RealmScreen.menuSettings().highContrast());
        }
    }

    private static void screenReady(final ScreenEvent.Init.Post event) {
        final Screen screen = event.getScreen();
        // A JungleTitleScreen gets shortcuts only when nativeMenus() is true; any other screen
        // must be a title or pause screen.
        if (screen instanceof JungleTitleScreen title && !title.nativeMenus()) return;
        if (!(screen instanceof TitleScreen || screen instanceof PauseScreen)) return;

        // The bounds of every AbstractWidget child are collected so MenuShortcutLayout.find picks
        // a slot clear of them.
        final var occupied = new ArrayList<MenuShortcutLayout.Slot>();
        for (final var child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                occupied.add(new MenuShortcutLayout.Slot(widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight()));
            }
        }
        addShortcut(event, occupied, "Primal Realms", () -> Minecraft.getInstance()
            .setScreenAndShow(new RealmScreen(screen, RealmScreen.Page.HOME)));
        // The pause screen gets a second shortcut. The first slot was added to occupied, so this
        // one lands elsewhere.
        if (screen instanceof PauseScreen) {
            addShortcut(event, occupied, "Select Skin", () -> Minecraft.getInstance()
                .setScreenAndShow(new RealmScreen(screen, RealmScreen.Page.WARDROBE)));
        }
    }

    /**
     * Asks find for a free slot given the screen size. When none is found, it logs a warning and
     * adds nothing. Otherwise it adds the button to the screen and records its slot in the shared
     * list, so a later call on the same list skips it.
     */
    private static void addShortcut(final ScreenEvent.Init.Post event,
        final List<MenuShortcutLayout.Slot> occupied, final String label,
        final Runnable action) {
        final Screen screen = event.getScreen();
        final MenuShortcutLayout.Slot slot =
            MenuShortcutLayout.find(screen.width, screen.height, occupied);
        if (slot == null) {
            LoggerFactory.getLogger(PrimalRealmsUi.class)
                .warn("No free menu shortcut slot for {}", label);
            return;
        }
        event.addListener(Button.builder(Component.literal(label), button -> action.run())
            .bounds(slot.x(), slot.y(), slot.width(), slot.height()).build());
        occupied.add(slot);
    }
}
