// Stand-in for Minecraft's client: the one local client of the stand-in launcher, on its own
// client thread, joined to the integrated server over the loopback connection. Its GUI is 480 by
// 270 until its window is resized; a screen is ticked on each client tick and a frame drawn (recorded) after it: the
// level (block entities, particles), the block the player looks at, the HUD, then the screen. Its resources are the
// mods' (assets/ on the class path).
package net.minecraft.client;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.WorldStem;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import standin.ModLoader;
import standin.Console;
import standin.MainThread;

public class Minecraft {
    private static volatile Minecraft instance;
    private final MainThread thread;
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    /** What the crosshair is on: the block the player looks at within reach, picked for each frame. */
    public volatile HitResult hitResult;
    private volatile ClientPacketListener connection;
    public final Gui gui = new Gui(this);
    private volatile int guiWidth = 480, guiHeight = 270;
    public final Font font = new Font();
    public final Options options;
    private final PackRepository resourcePackRepository;
    private final GameNarrator narrator = new GameNarrator();
    private final TextureManager textureManager = new TextureManager();
    private int mouseX = -1, mouseY = -1;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = Minecraft::resource;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final List<PreparableReloadListener> reloadListeners;
    private volatile GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor(guiWidth, guiHeight);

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
        // The client's registrations, as the game posts them while it starts.
        var mods = ModLoader.containers();
        ModLoader.post(mods, bus -> new RegisterRenderPipelinesEvent());
        ModLoader.post(mods, bus -> new RegisterParticleProvidersEvent(particleEngine));
        ModLoader.post(mods, bus -> new RegisterParticleGroupsEvent(particleEngine));
        ModLoader.post(mods, bus -> new ModelEvent.RegisterStandalone(modelManager));
        ModLoader.post(mods, bus -> new RegisterBlockStateModels());
        AddClientReloadListenersEvent listeners = new AddClientReloadListenersEvent(List.of(particleEngine, modelManager));
        ModLoader.post(mods, bus -> listeners);
        reloadListeners = List.copyOf(listeners.listeners());
        // The other mods' client parts that the stand-in has: Jade and JEI, when installed (<game>/mods), load their plugins.
        if (net.neoforged.fml.ModList.get().isLoaded("jade")) snownee.jade.JadeClient.start();
        if (net.neoforged.fml.ModList.get().isLoaded("jei")) mezz.jei.JeiClient.start();
    }

    private static Optional<Resource> resource(Identifier location) {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        try {
            return url == null ? Optional.empty() : Optional.of(new Resource("mod_resources", Path.of(url.toURI())));
        } catch (java.net.URISyntaxException | RuntimeException unreadable) {
            return Optional.empty();
        }
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }
    public boolean isSameThread() { return thread.isSameThread(); }
    public void execute(Runnable task) { thread.execute(task); }
    public boolean isGameLoadFinished() { return true; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public ModelManager getModelManager() { return modelManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public GameNarrator getNarrator() { return narrator; }
    public TextureManager getTextureManager() { return textureManager; }
    /** No Realms service here. */
    public boolean allowsRealms() { return false; }
    public void stop() { Console.print("[client] quit requested"); }

    /** Reloads on the client thread with the selected packs (whose files hold nothing: the resources are the mods'). */
    public CompletableFuture<Void> reloadResourcePacks() {
        return CompletableFuture.runAsync(() -> Console.print("[client] resources reloaded: " + resourcePackRepository.getSelectedIds()), this::execute)
                .thenCompose(ignored -> reload());
    }

    /** Launcher only: a resource reload, on the client thread (the first one at start): the listeners in order, then the block entity renderers. */
    public CompletableFuture<Void> reload() {
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(resourceManager);
        reloadListeners.forEach(listener -> listener.prepareSharedState(state));
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override public <T> CompletableFuture<T> wait(T value) { return CompletableFuture.completedFuture(value); }
        };
        CompletableFuture<?>[] reloads = reloadListeners.stream().map(listener -> listener.reload(state, Runnable::run, barrier, this::execute)).toArray(CompletableFuture[]::new);
        return CompletableFuture.allOf(reloads).thenRun(levelRenderer::createRenderers);
    }

    /**
     * Shows a screen as the game does: ScreenEvent.Opening may replace or cancel it, the old screen is removed and the
     * new one built at the GUI size. Null closes to the game, or to the title screen without a world.
     */
    public void setScreenAndShow(Screen screen) {
        if (screen == null && level == null) screen = new TitleScreen();
        Screen old = gui.screen();
        if (screen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
            if (opening.isCanceled()) return;
            screen = opening.getNewScreen();
        }
        if (old != null && old != screen) old.removed();
        gui.setScreen(screen);
        if (screen != null) screen.init(guiWidth, guiHeight);
    }

    /** Loads a world: the launcher's game opens it in an integrated server (players join with join). */
    public void doWorldLoad(LevelStorageSource.LevelStorageAccess access, PackRepository packs, WorldStem stem, Optional<GameRules> gameRules, boolean newWorld) {
        try {
            standin.Game.open(access.getLevelPath(LevelResource.ROOT), packs, stem);
        } catch (IOException failure) {
            throw new IllegalStateException(failure.getMessage(), failure);
        }
    }

    // The launcher's side of the client.
    public MainThread thread() { return thread; }

    public void joined(ClientPacketListener listener, LocalPlayer localPlayer, ClientLevel clientLevel) {
        if (level != null && level != clientLevel) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        boolean clone = player != null;
        localPlayer.connection = listener;
        connection = listener;
        player = localPlayer;
        level = clientLevel;
        if (clone) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(listener.getConnection()));
        if (gui.screen() != null) setScreenAndShow(null);
    }

    public void left() {
        if (connection != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(connection.getConnection()));
        if (level != null) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        connection = null;
        player = null;
        level = null;
        gui.getBossOverlay().reset();
    }

    /** A resize of the window: the GUI takes the new size and the open screen is laid out again. */
    public void resizeDisplay(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (gui.screen() != null) gui.screen().resize(width, height);
    }

    /** The screen's part of a client tick. */
    public void tickScreen() {
        if (gui.screen() != null) gui.screen().tick();
    }

    /** Draws a frame (the level, the HUD, the screen's background, then the screen) and returns what the GUI drew. */
    public GuiGraphicsExtractor render() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        if (level != null && player != null) levelRenderer.renderLevel(level, new Camera(player.getEyePosition()), particleEngine);
        hitResult = level == null || player == null ? null : level.clip(new ClipContext(player.getEyePosition(),
                player.getEyePosition().add(player.getViewVector(1).scale(player.blockInteractionRange())), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        if (level != null) {
            gui.extractRenderState(graphics);
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        return lastFrame = graphics;
    }

    /** Launcher only: what the GUI drew in the last frame. */
    public GuiGraphicsExtractor lastFrame() { return lastFrame; }

    /** Moves the mouse to a GUI position. */
    public void mouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }
}
