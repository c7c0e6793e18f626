// Stand-in for Minecraft's client: the one local client of the stand-in launcher, on its own
// client thread, joined to the integrated server over the loopback connection. Its GUI is 480 by
// 270; a screen is ticked on each client tick and drawn (recorded) after it.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.Console;
import standin.MainThread;

public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static volatile Minecraft instance;
    private final MainThread thread;
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    /** What the crosshair is on; the stand-in picks nothing, so it stays null. */
    public volatile HitResult hitResult;
    private volatile ClientPacketListener connection;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options;
    private final PackRepository resourcePackRepository;
    private final GameNarrator narrator = new GameNarrator();
    private final TextureManager textureManager = new TextureManager();
    private int mouseX = -1, mouseY = -1;

    public Minecraft(MainThread thread) {
        this.thread = thread;
        instance = this;
        Path game = FMLPaths.GAMEDIR.get();
        options = new Options(game);
        // Resource packs: vanilla, the mods' resources and each file in <game>/resourcepacks, selected as options.txt says.
        List<String> packs = new ArrayList<>(List.of("vanilla", "mod_resources"));
        try (Stream<Path> files = Files.list(game.resolve("resourcepacks"))) {
            files.map(file -> "file/" + file.getFileName()).sorted().forEach(packs::add);
        } catch (IOException none) {
            // No resourcepacks folder: no pack files.
        }
        resourcePackRepository = new PackRepository(packs);
        resourcePackRepository.setSelected(options.resourcePacks.stream().filter(packs::contains).toList());
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }
    public boolean isSameThread() { return thread.isSameThread(); }
    public void execute(Runnable task) { thread.execute(task); }
    public boolean isGameLoadFinished() { return true; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public GameNarrator getNarrator() { return narrator; }
    public TextureManager getTextureManager() { return textureManager; }
    /** No Realms service here. */
    public boolean allowsRealms() { return false; }
    public void stop() { Console.print("[client] quit requested"); }

    /** Nothing to load: the reload completes on the client thread with the selected packs. */
    public CompletableFuture<Void> reloadResourcePacks() {
        return CompletableFuture.runAsync(() -> Console.print("[client] resources reloaded: " + resourcePackRepository.getSelectedIds()), this::execute);
    }

    /**
     * Shows a screen as the game does: ScreenEvent.Opening may replace or cancel it, the old screen is removed and the
     * new one built at the GUI size. Null closes to the game, or to the title screen without a world.
     */
    public void setScreenAndShow(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        Screen old = gui.screen();
        if (screen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, screen));
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        if (old != null && old != screen) old.removed();
        gui.setScreen(screen);
        if (screen != null) screen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    // The launcher's side of the client.
    public MainThread thread() { return thread; }

    public void joined(ClientPacketListener listener, LocalPlayer localPlayer, ClientLevel clientLevel) {
        connection = listener;
        player = localPlayer;
        level = clientLevel;
        if (gui.screen() != null) setScreenAndShow(null);
    }

    public void left() {
        connection = null;
        player = null;
        level = null;
    }

    /** The screen's part of a client tick. */
    public void tickScreen() {
        if (gui.screen() != null) gui.screen().tick();
    }

    /** Draws a frame (the screen's background, then the screen) and returns what was drawn. */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }

    /** Moves the mouse to a GUI position. */
    public void mouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }
}
