// Stand-in for the game (part of the launcher that stands in for Minecraft and FML): one local
// client and an integrated (or dedicated) server on a world folder, driven by console lines. Time only
// moves when the console says "tick", so every run is repeatable.
package standin;

import com.github.alexthe666.alexsmobs.client.render.OctopusColorRegistry;
import com.mojang.authlib.GameProfile;
import com.wdiscute.starcatcher.minigame.FishingMinigameScreen;
import com.wdiscute.starcatcher.tournament.Tournament;
import com.wdiscute.starcatcher.tournament.TournamentLayer;
import mezz.jei.JeiClient;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisPipelines;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import sereneseasons.network.SyncSeasonCyclePacket;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldDataAndGenSettings;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the game, the server and client threads only run the tasks handed to them. A console line
 * therefore settles both queues (at most 16 rounds) before the next line. The local player is then
 * moved to its server player's place, rather than moving on its own and being corrected by the
 * server.
 */
public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("Game");
    private static Minecraft minecraft;
    /** The game the console drives: the last one opened. */
    static Game driven;
    private final MinecraftServer server;
    private ServerPlayer current;
    private boolean stopped;
    private final Map<UUID, RemoteClient> remotes = new java.util.HashMap<>();

    private Game(MinecraftServer server) { this.server = server; }

    public MinecraftServer server() { return server; }

    /** As start(gameFolder, worldFolder, false): the world opens in an integrated server. */
    public static Game start(Path gameFolder, Path worldFolder) throws IOException { return start(gameFolder, worldFolder, false); }

    /**
     * Starts the game on a game folder and opens the world folder in an integrated server, or a dedicated one
     * (which the local client joins over the loopback connection). The mods and the client start once per
     * process; a later call opens another world.
     */
    public static Game start(Path gameFolder, Path worldFolder, boolean dedicated) throws IOException {
        if (!Files.isDirectory(worldFolder)) throw new IOException("World folder not found: " + worldFolder);
        if (minecraft == null) {
            FMLPaths.setGameDir(gameFolder);
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            net.minecraft.world.level.block.Blocks.AIR.getClass();
            EntityType.COW.getClass();
            net.neoforged.neoforge.registries.NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getClass();
            Items.POTION.getClass();
            Potions.WATER.getClass();
            net.minecraft.world.effect.MobEffects.SPEED.getClass();
            ModLoader.load(Dist.CLIENT);
            minecraft = new Minecraft(new MainThread("Render thread"));
            minecraft.thread().run(minecraft::reload);
        }
        return open(worldFolder, dataPacks(), stem(worldFolder), dedicated);
    }

    /**
     * The server's data packs as the game finds them: vanilla, then the packs the mods add on AddPackFindersEvent;
     * an always-active one is selected, at the top or the bottom of the list.
     */
    public static PackRepository dataPacks() {
        AddPackFindersEvent event = new AddPackFindersEvent(PackType.SERVER_DATA);
        ModLoader.post(ModLoader.containers(), bus -> event);
        List<String> available = new ArrayList<>(List.of("vanilla")), selected = new ArrayList<>(available);
        for (AddPackFindersEvent.Found pack : event.found()) {
            available.add(pack.id());
            if (pack.alwaysActive()) selected.add(pack.position() == Pack.Position.TOP ? selected.size() : 0, pack.id());
        }
        PackRepository packs = new PackRepository(available);
        packs.setSelected(selected);
        return packs;
    }

    /** The stem a world folder loads with: the stand-in's biomes, a level stem per dimension (below) and new world data. */
    public static WorldStem stem(Path worldFolder) {
        Registry<LevelStem> stems = new Registry<>(Registries.LEVEL_STEM);
        dimensions(worldFolder).forEach(dimension -> stems.register(dimension.identifier(), new LevelStem()));
        stems.freeze();
        return new WorldStem(RegistryAccess.Frozen.of(Biomes.standIn(), stems), new WorldDataAndGenSettings(new PrimaryLevelData()));
    }

    /** Opens the world folder in an integrated server with these data packs and this stem (Minecraft.doWorldLoad's part). */
    public static Game open(Path worldFolder, PackRepository packs, WorldStem stem) throws IOException { return open(worldFolder, packs, stem, false); }

    /** Opens the world folder in an integrated or a dedicated server; the server's thread reads that side's mod list. */
    public static Game open(Path worldFolder, PackRepository packs, WorldStem stem, boolean dedicated) throws IOException {
        Commands commands = new Commands();
        MainThread thread = new MainThread("Server thread");
        Path folder = worldFolder.toAbsolutePath().normalize();
        MinecraftServer server = dedicated ? new DedicatedServer(folder, commands, thread, packs, stem) : new MinecraftServer(folder, commands, thread, packs, stem);
        ModList.publishServer(thread.thread(), ModLoader.containers(dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT));
        Game game = new Game(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        try {
            server.thread().run(() -> {
                ServerLifecycleHooks.setCurrentServer(server);
                DataPacks.loadTags(server);
                NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad());
                DataPacks.applyBiomeModifiers(server);
                NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
                for (ResourceKey<Level> dimension : dimensions(worldFolder)) {
                    ServerLevel level = new ServerLevel(server, dimension);
                    server.addLevel(level);
                    NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
                }
                server.getWorldData().overworldData().setInitialized(true);
                NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
                server.setReady(true);
                NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
            });
        } catch (RuntimeException failure) {
            LOGGER.error("Server failed to start", failure);
            game.stop();
            StringBuilder why = new StringBuilder("Server failed to start");
            for (Throwable cause = failure; cause != null; cause = cause.getCause()) why.append(": ").append(cause.getMessage());
            throw new IOException(why.toString(), failure);
        }
        game.settle();
        LOGGER.info("{} server started on {} with levels {}", dedicated ? "Dedicated" : "Integrated", worldFolder,
                server.levelKeys().stream().map(key -> key.identifier().toString()).toList());
        driven = game;
        return game;
    }

    /** minecraft:overworld, then every dimension folder <world>/dimensions/<namespace>/<path>. */
    static List<ResourceKey<Level>> dimensions(Path worldFolder) {
        // Levels are taken from the world's dimension folders here. The game takes them from the
        // dimension registry its data packs define, so a dimension with no saved folder yet still
        // loads there.
        List<ResourceKey<Level>> dimensions = new ArrayList<>(List.of(Level.OVERWORLD));
        try (Stream<Path> namespaces = Files.isDirectory(worldFolder.resolve("dimensions")) ? Files.list(worldFolder.resolve("dimensions")) : Stream.empty()) {
            for (Path namespace : namespaces.filter(Files::isDirectory).sorted().toList()) {
                try (Stream<Path> paths = Files.list(namespace)) {
                    for (Path path : paths.filter(Files::isDirectory).sorted().toList()) {
                        Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + path.getFileName());
                        if (id != null && !id.equals(Level.OVERWORLD.identifier())) dimensions.add(ResourceKey.create(Registries.DIMENSION, id));
                    }
                }
            }
        } catch (IOException failure) {
            throw new java.io.UncheckedIOException(failure);
        }
        return dimensions;
    }

    /** Handles one console line; false once the game has stopped. */
    public boolean console(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return !stopped;
        try {
            if (text.startsWith("/")) command(text);
            else verb(text.split("\\s+"));
        } catch (RuntimeException failure) {
            Console.print("[error] " + failure.getMessage());
            LOGGER.debug("Console line failed: {}", text, failure);
        }
        settle();
        if (!driven.stopped) minecraft.thread().run(driven::follow);
        return !driven.stopped;
    }

    /** The local client's player takes its server player's place, facing, hands and game mode, as the game's packets carry them to it. */
    private void follow() {
        LocalPlayer player = minecraft.player;
        ServerPlayer mirror = player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        if (mirror == null) return;
        player.setPos(mirror.getX(), mirror.getY(), mirror.getZ());
        player.setItemInHand(InteractionHand.MAIN_HAND, mirror.getMainHandItem().copy());
        player.setItemInHand(InteractionHand.OFF_HAND, mirror.getOffhandItem().copy());
        player.setGameMode(mirror.gameMode());
        player.setXRot(mirror.getXRot());
        player.setYRot(mirror.getYRot());
    }

    private void command(String text) {
        ServerPlayer player = current;
        server.thread().run(() -> server.getCommands().performPrefixedCommand(
                player != null ? CommandSourceStack.of(player) : server.createCommandSourceStack(), text));
    }

    private void verb(String[] words) {
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(need(words, 1));
            case "leave" -> leave(player(need(words, 1)));
            case "as" -> { current = player(need(words, 1)); Console.print("[game] commands now run as " + need(words, 1)); }
            case "console" -> { current = null; Console.print("[game] commands now run from the console"); }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "registry" -> registry(need(words, 1), words.length > 2 ? words[2] : null);
            case "block" -> block(words);
            case "break" -> breakBlock(words);
            case "place" -> place(words);
            case "spawn" -> spawn(words);
            case "entities" -> entities(words.length > 1 ? words[1] : null);
            case "spawns" -> spawns(Identifier.parse(need(words, 1)));
            case "kill" -> kill(UUID.fromString(need(words, 1)));
            case "interact" -> interact(UUID.fromString(need(words, 1)), words.length > 2 ? words[2] : null);
            case "breed" -> breed(UUID.fromString(need(words, 1)), UUID.fromString(need(words, 2)));
            case "renderer" -> renderer(need(words, 1));
            case "render" -> render(player(need(words, 1)));
            case "use" -> { if (words.length > 1) useOn(pos(words, 1)); else use(); }
            case "attack" -> attack(need(words, 1));
            case "explode" -> explode(words);
            case "op" -> { server.getPlayerList().op(player(need(words, 1)).getUUID()); Console.print("[game] " + words[1] + " is an operator"); }
            case "hold" -> hold(self(), words);
            case "wear" -> wear(self(), need(words, 1));
            case "drink" -> drink(self());
            case "look" -> look(self(), Float.parseFloat(need(words, 1)), words.length > 2 ? Float.parseFloat(words[2]) : 0);
            case "tp" -> teleport(self(), words);
            case "respawn" -> respawn(self());
            case "status" -> status(words.length > 1 ? player(words[1]) : self());
            case "weather" -> weather(words.length > 1 ? words[1] : null);
            case "datamap" -> dataMap(words);
            case "class" -> loadClass(need(words, 1));
            case "skin" -> skin(need(words, 1), need(words, 2));
            case "screen" -> minecraft.thread().run(Game::screen);
            case "chatclick" -> chatClick(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
            case "click" -> click(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
            case "type" -> input("type", String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)).codePoints()
                    .mapToObj(c -> (java.util.function.Predicate<Screen>) screen -> screen.charTyped(new CharacterEvent(c, 0))).toList());
            case "key" -> input("key " + need(words, 1), List.of(screen -> screen.keyPressed(new KeyEvent(key(words[1]), 0, 0))));
            case "title" -> show(new TitleScreen());
            case "pause" -> show(minecraft.level == null ? null : new PauseScreen(true));
            case "newworld" -> newWorld(need(words, 1));
            case "hud" -> minecraft.lastFrame().drawn().forEach(drawn -> Console.print("[hud] " + drawn));
            case "playerlist" -> playerList(need(words, 1));
            case "window" -> window(Integer.parseInt(need(words, 1)), Integer.parseInt(need(words, 2)));
            case "scene" -> minecraft.levelRenderer.submitted().forEach(submitted -> Console.print("[scene] " + submitted));
            case "effects" -> minecraft.thread().run(Game::effects);
            case "bite" -> { installed("starcatcher"); show(new FishingMinigameScreen()); }
            case "tournament" -> tournament(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
            case "jei" -> { installed("jei"); JeiClient.info().forEach(info -> Console.print("[jei] " + info)); }
            case "octopus" -> octopus(Identifier.parse(need(words, 1)), Integer.parseInt(need(words, 2)), Integer.parseInt(need(words, 3)));
            case "season" -> season();
            case "iris" -> minecraft.thread().run(Game::iris);
            case "stop" -> stop();
            case "help" -> Console.print("[game] verbs: /<command>, join <name>, leave <name>, as <name>, console, tick [n], "
                    + "registry <registry> [namespace], block <x> <y> <z> [dimension], break <x> <y> <z>, place <x> <y> <z> <block>, "
                    + "spawn <entity> <x> <y> <z> [reason] [dimension], spawns <biome>, entities [dimension], kill <uuid>, interact <uuid> [item], "
                    + "breed <uuid> <uuid>, renderer <entity>, render <name>, use [<x> <y> <z>], attack <name|uuid>, explode <x> <y> <z> [radius], "
                    + "op <name>, hold [<item> [<potion>]], wear <item>, drink, look <pitch> [yaw], tp <x> <y> <z> [dimension], respawn, status [name], "
                    + "weather [dimension], datamap <type> <pack> <file>, class <name>, skin <style> <male|female>, screen, click <label>, chatclick <label>, "
                    + "type <text>, key <escape|enter|tab|backspace|space|left|right|up|down|pageup|pagedown>, title, pause, newworld <name>, hud, playerlist <on|off>, window <width> <height>, scene, effects, "
                    + "bite, tournament <name>, jei, octopus <texture> <x> <y>, season, iris, stop");
            default -> Console.print("[error] Unknown verb '" + words[0] + "' (try help)");
        }
    }

    private static String need(String[] words, int index) {
        if (words.length <= index) throw new IllegalArgumentException("Missing argument after '" + String.join(" ", words) + "'");
        return words[index];
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    /** Joins a player; the first one joined is the local client's player. */
    public ServerPlayer join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already joined");
        boolean local = minecraft.player == null;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Connection serverEnd = new Connection(PacketFlow.SERVERBOUND, server.thread());
        Connection clientEnd = new Connection(PacketFlow.CLIENTBOUND, minecraft.thread());
        Connection.pair(serverEnd, clientEnd, NetworkRegistry.channels(), NetworkRegistry.channels());
        ServerPlayer player;
        try {
            player = server.thread().call(() -> {
                ServerLevel level = server.overworld();
                ServerPlayer joined = new ServerPlayer(server, level, profile);
                // A joining player is always placed at x 0.5, z 0.5, four blocks above the level's
                // lowest y. The game places a new player at the world's spawn point instead.
                joined.setPos(0.5, level.getMinY() + 4, 0.5);
                server.getPlayerList().load(joined);
                return joined;
            });
        } catch (RuntimeException refused) {
            throw new IllegalArgumentException(name + " could not join: " + refused.getMessage(), refused);
        }
        minecraft.thread().run(() -> {
            if (local) {
                ClientLevel level = new ClientLevel(player.level());
                LocalPlayer localPlayer = new LocalPlayer(level, profile);
                localPlayer.setPos(player.getX(), player.getY(), player.getZ());
                minecraft.joined(new ClientPacketListener(minecraft, clientEnd), localPlayer, level);
            } else {
                remotes.put(profile.id(), new RemoteClient(name, clientEnd));
            }
        });
        server.thread().run(() -> {
            player.connection = new ServerGamePacketListenerImpl(player, serverEnd);
            server.getPlayerList().add(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        });
        current = player;
        Console.print("[game] " + name + " joined" + (local ? " on the local client" : ""));
        settle();
        return player;
    }

    public void leave(ServerPlayer player) {
        server.thread().run(() -> {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.getPlayerList().getPlayerIo().save(player);
            server.getPlayerList().remove(player);
            player.discard();
            player.connection.getConnection().disconnect(net.minecraft.network.chat.Component.literal("Left the game"));
        });
        minecraft.thread().run(() -> {
            if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) minecraft.left();
        });
        remotes.remove(player.getUUID());
        if (current == player) current = null;
        Console.print("[game] " + player.getGameProfile().name() + " left");
    }

    /** Advances the server and then the client by whole ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.thread().run(() -> {
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
                server.levels().forEach(ServerLevel::tick);
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                    player.tickEffects();
                    NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                }
                server.countTick();
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            });
            settle();
            minecraft.thread().run(() -> {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                follow();
                minecraft.tickScreen();
                if (minecraft.level != null) minecraft.particleEngine.tick();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                minecraft.render();
            });
            settle();
        }
    }

    /** Waits until neither the server nor the client has queued work (packets in flight included). */
    public void settle() {
        if (stopped) return;
        for (int round = 0; round < 16; round++) {
            server.thread().run(() -> {});
            minecraft.thread().run(() -> {});
            if (!server.thread().busy() && !minecraft.thread().busy()) return;
        }
    }

    private void registry(String name, String namespace) {
        Registry<?> registry = BuiltInRegistries.find(ResourceKey.createRegistryKey(Identifier.parse(name)));
        if (registry == null) throw new IllegalArgumentException("No registry " + name);
        registry.keySet().stream().filter(id -> namespace == null || id.getNamespace().equals(namespace)).sorted(java.util.Comparator.comparing(Identifier::toString))
                .forEach(id -> Console.print("[registry " + Identifier.parse(name) + "] " + id));
    }

    private void block(String[] words) {
        BlockPos pos = new BlockPos(Integer.parseInt(need(words, 1)), Integer.parseInt(need(words, 2)), Integer.parseInt(need(words, 3)));
        ResourceKey<Level> dimension = words.length > 4 ? ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[4])) : Level.OVERWORLD;
        server.thread().run(() -> {
            ServerLevel level = server.getLevel(dimension);
            if (level == null) throw new IllegalArgumentException("No level " + dimension.identifier());
            BlockEntity entity = level.getBlockEntity(pos);
            var values = level.getBlockState(pos).getValues();
            Console.print("[block] " + dimension.identifier() + " " + pos.toShortString() + " = " + level.getBlockState(pos).getBlock()
                    + (values.isEmpty() ? "" : values.entrySet().stream().map(value -> value.getKey().getName() + "=" + value.getValue()).sorted()
                            .collect(java.util.stream.Collectors.joining(",", "[", "]")))
                    + (entity == null ? "" : " with " + entity.getClass().getSimpleName()));
        });
    }

    /** The current player breaks a block in its level: BreakBlockEvent first, as the game posts it. */
    private void breakBlock(String[] words) {
        ServerPlayer player = self();
        BlockPos pos = pos(words, 1);
        server.thread().run(() -> {
            ServerLevel level = player.level();
            // Only BreakBlockEvent and removeBlock run here, with no tool or loot step. A survival
            // break in the game also wears the tool and drops the block's loot.
            if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, player)).isCanceled()) Console.print("[game] break refused");
            else Console.print("[game] broke " + level.getBlockState(pos).getBlock() + (level.removeBlock(pos, false) ? "" : " (unchanged)"));
        });
    }

    /** The current player places a block in its level, unless EntityPlaceEvent is cancelled. */
    private void place(String[] words) {
        ServerPlayer player = self();
        BlockPos pos = pos(words, 1);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(need(words, 4)));
        if (block == null) throw new IllegalArgumentException("No block " + words[4]);
        server.thread().run(() -> {
            ServerLevel level = player.level();
            // The block's default state is set here. The game picks the placed state from the
            // placement context (facing, clicked face and so on) and checks that the block can
            // stand there.
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player)).isCanceled()) Console.print("[game] place refused");
            else Console.print("[game] placed " + block + (level.setBlockAndUpdate(pos, block.defaultBlockState()) ? "" : " (unchanged)"));
        });
    }

    /** Spawns an entity as the game's spawners do: mobs get FinalizeSpawnEvent (default reason NATURAL) before joining. */
    private void spawn(String[] words) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(need(words, 1)))
                .orElseThrow(() -> new IllegalArgumentException("No entity type " + words[1]));
        BlockPos pos = pos(words, 2);
        EntitySpawnReason reason = words.length > 5 ? EntitySpawnReason.valueOf(words[5].toUpperCase(Locale.ROOT)) : EntitySpawnReason.NATURAL;
        server.thread().run(() -> {
            ServerLevel level = level(words.length > 6 ? words[6] : null);
            // The natural spawner asks the type's spawn rule before it makes the mob.
            if ((reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)
                    && !SpawnPlacements.checkSpawnRules(type, level, reason, pos, RandomSource.create())) {
                Console.print("[spawn] " + type + " " + reason + " refused by its spawn rule");
                return;
            }
            Entity entity = type.create(level, reason);
            entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (entity instanceof Mob mob && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, entity.getX(), entity.getY(), entity.getZ(), reason)).isSpawnCancelled())
                Console.print("[spawn] " + type + " " + reason + " cancelled");
            else Console.print("[spawn] " + type + " " + reason + (level.addFreshEntity(entity) ? " added " + entity.getUUID() : " refused"));
        });
    }

    private void entities(String dimension) {
        server.thread().run(() -> level(dimension).getAllEntities().forEach(entity -> Console.print("[entity] "
                + (entity instanceof Mob mob ? mob.getType() : entity) + " " + entity.getUUID() + " at " + entity.blockPosition().toShortString()
                + (entity instanceof LivingEntity living ? " health " + living.getHealth() + "/" + living.getMaxHealth() : "")
                + (entity instanceof Animal animal ? (animal.isBaby() ? " baby" : "") + (animal.isInLove() ? " in love" : "") : ""))));
    }

    /** A biome's natural spawn rows in the server's biome registry (as the biome modifiers left them). */
    private void spawns(Identifier id) {
        server.thread().run(() -> {
            Biome biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOptional(id).orElseThrow(() -> new IllegalArgumentException("No biome " + id));
            List<String> rows = new ArrayList<>();
            for (MobCategory category : MobCategory.values())
                for (var row : biome.getMobSettings().getMobs(category)) rows.add(category.name().toLowerCase(Locale.ROOT) + " " + row.value().type()
                        + " weight " + row.weight() + " count " + row.value().minCount() + "-" + row.value().maxCount());
            if (rows.isEmpty()) rows.add("none");
            rows.forEach(row -> Console.print("[spawns] " + id + " " + row));
        });
    }

    private Entity entity(UUID uuid) {
        for (ServerLevel level : server.levels()) if (level.getEntity(uuid) != null) return level.getEntity(uuid);
        throw new IllegalArgumentException("No entity " + uuid);
    }

    /** The current player uses the entity with the item (if given) in the main hand. */
    private void interact(UUID uuid, String item) {
        ServerPlayer player = self();
        server.thread().run(() -> {
            if (!(entity(uuid) instanceof Mob mob)) throw new IllegalArgumentException(uuid + " is not a mob");
            if (item != null) player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(item))
                    .orElseThrow(() -> new IllegalArgumentException("No item " + item))));
            Console.print("[interact] " + mob.getType() + " " + mob.interact(player, InteractionHand.MAIN_HAND).getClass().getSimpleName().toUpperCase(Locale.ROOT));
        });
    }

    /** The breed goal's last step: two animals in love make a baby. */
    private void breed(UUID first, UUID second) {
        server.thread().run(() -> {
            if (!(entity(first) instanceof Animal parent) || !(entity(second) instanceof Animal partner) || !parent.isInLove() || !partner.isInLove()) {
                Console.print("[breed] not two animals in love");
                return;
            }
            ServerLevel level = (ServerLevel) parent.level();
            java.util.Set<Entity> before = new java.util.HashSet<>();
            level.getAllEntities().forEach(before::add);
            parent.spawnChildFromBreeding(level, partner);
            List<String> born = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) if (!before.contains(entity)) born.add(entity.getUUID().toString());
            Console.print("[breed] " + (born.isEmpty() ? "no baby" : "born " + String.join(", ", born)));
        });
    }

    /** The local client presses the use key with the main hand, facing as its server player does. */
    private void use() {
        minecraft.thread().run(() -> {
            LocalPlayer player = minecraft.player;
            if (player == null) throw new IllegalArgumentException("No local player (join first)");
            follow();
            var event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND));
            Console.print("[use] " + (event.isCanceled() ? "taken by a mod" : "left to vanilla") + (event.shouldSwingHand() ? ", arm swings" : ""));
        });
    }

    /** The current player right-clicks the block with the main hand, on the face towards its eyes: RightClickBlock, as the game posts it. */
    private void useOn(BlockPos pos) {
        ServerPlayer player = self();
        server.thread().run(() -> {
            Vec3 center = Vec3.atCenterOf(pos), toEyes = player.getEyePosition().subtract(center);
            // The face is the one whose normal points most toward the player's eyes, not the face
            // hit by the player's line of sight as in the game. For example, eyes straight above
            // the block's centre give UP, since only UP's step has a positive y.
            Direction face = java.util.Arrays.stream(Direction.values()).max(java.util.Comparator.comparingDouble(
                    side -> side.getStepX() * toEyes.x + side.getStepY() * toEyes.y + side.getStepZ() * toEyes.z)).orElseThrow();
            BlockHitResult hit = new BlockHitResult(center.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
            boolean taken = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled();
            Console.print("[use] " + player.level().getBlockState(pos).getBlock() + " " + face.getName() + (taken ? " taken by a mod" : " left to vanilla"));
        });
    }

    /** The current player attacks a player (by name) or an entity (by UUID): AttackEntityEvent, then one point of player damage. */
    private void attack(String target) {
        ServerPlayer player = self();
        server.thread().run(() -> {
            Entity victim = target.length() == 36 ? entity(UUID.fromString(target)) : player(target);
            if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, victim)).isCanceled()) Console.print("[game] attack refused");
            else Console.print("[game] attack " + (victim instanceof LivingEntity living
                    && living.hurtServer(player.level(), player.level().damageSources().playerAttack(player), 1) ? "hit" : "did no damage"));
        });
    }

    /** An explosion in the current player's level (radius 3 by default): Start, then Detonate with the blocks and entities in reach, which it then breaks and hurts. */
    private void explode(String[] words) {
        BlockPos at = pos(words, 1);
        float radius = words.length > 4 ? Float.parseFloat(words[4]) : 3;
        Vec3 center = Vec3.atCenterOf(at);
        Explosion explosion = () -> center;
        server.thread().run(() -> {
            ServerLevel level = self().level();
            if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)).isCanceled()) { Console.print("[game] explosion cancelled"); return; }
            List<BlockPos> blocks = new ArrayList<>();
            int reach = (int) radius;
            // Every non-air, non-bedrock block whose centre lies within the radius is taken, and
            // each living entity in the inflated box takes a flat 4 damage. A game explosion picks
            // blocks by rays weakened by blast resistance and scales entity damage with distance
            // and exposure.
            for (int x = -reach; x <= reach; x++) for (int y = -reach; y <= reach; y++) for (int z = -reach; z <= reach; z++) {
                BlockPos pos = at.offset(x, y, z);
                if (Vec3.atCenterOf(pos).distanceTo(center) <= radius && !level.getBlockState(pos).isAir() && !level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.BEDROCK)) blocks.add(pos);
            }
            List<Entity> entities = new ArrayList<>(level.getEntities(null, new AABB(at).inflate(radius)));
            NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities, blocks));
            blocks.forEach(pos -> level.removeBlock(pos, false));
            entities.forEach(entity -> { if (entity instanceof LivingEntity living) living.hurtServer(level, level.damageSources().explosion(null, null), 4); });
            Console.print("[game] explosion broke " + blocks.size() + " blocks and hit " + entities.size() + " entities");
        });
    }

    /** What the client registered to draw the entity type with. */
    private void renderer(String name) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(name));
        minecraft.thread().run(() -> {
            var renderer = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).get(type);
            if (renderer == null) {
                Console.print("[renderer] " + name + " has none");
                return;
            }
            String drawn = "[renderer] " + name + " " + renderer.getClass().getSimpleName() + " shadow " + renderer.shadowRadius();
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
                Identifier texture = texture(living);
                boolean present = Game.class.getResource("/assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
                drawn += " texture " + texture + (present ? "" : " (missing)");
            }
            Console.print(drawn);
        });
    }

    /**
     * The client draws a player's frame as the game does: the player renderers (made once, then AddLayers) submit the
     * model's layers, printed as [submit] lines; for the local player the first-person right arm follows (RenderArmEvent
     * first: a listener may draw it instead and cancel).
     */
    private void render(ServerPlayer player) {
        minecraft.thread().run(() -> {
            if (avatars == null) {
                avatars = EntityRenderers.createAvatarRenderers(new EntityRendererProvider.Context());
                ModLoader.post(ModLoader.containers(), bus -> new EntityRenderersEvent.AddLayers(avatars));
            }
            // The wide model is always used here, while the game picks the wide or slim model from
            // the player's skin.
            AvatarRenderer<AbstractClientPlayer> renderer = avatars.get(PlayerModelType.WIDE);
            AvatarRenderState state = renderer.createRenderState();
            state.id = player.getId();
            state.ageInTicks = player.level().getGameTime();
            state.headEquipment = player.getItemBySlot(EquipmentSlot.HEAD);
            state.chestEquipment = player.getItemBySlot(EquipmentSlot.CHEST);
            state.legsEquipment = player.getItemBySlot(EquipmentSlot.LEGS);
            state.feetEquipment = player.getItemBySlot(EquipmentSlot.FEET);
            state.rightHandItemStack = player.getMainHandItem();
            state.leftHandItemStack = player.getOffhandItem();
            if (!state.rightHandItemStack.isEmpty()) state.rightArmPose = HumanoidModel.ArmPose.ITEM;
            if (!state.leftHandItemStack.isEmpty()) state.leftArmPose = HumanoidModel.ArmPose.ITEM;
            Submits submits = new Submits();
            renderer.submit(state, new PoseStack(), submits);
            if (submits.count == 0) Console.print("[submit] nothing over the player model");
            if (minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())) return;
            RenderArmEvent.PlayerRenderState hand = new RenderArmEvent.PlayerRenderState();
            hand.avatarRenderState = state;
            if (!NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), submits, state.lightCoords, hand, HumanoidArm.RIGHT, renderer.getModel().rightArm)).isCanceled())
                Console.print("[submit] the vanilla right arm");
        });
    }

    private static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> avatars;

    /**
     * What a frame submits: each piece of custom geometry is run and printed with its render type, quad count and
     * bounds (blocks from the entity's feet, y up).
     */
    private static final class Submits implements SubmitNodeCollector {
        int count;

        @Override public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer geometry) {
            int[] vertices = {0};
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            geometry.render(poseStack.last(), new VertexConsumer() {
                @Override public VertexConsumer addVertex(float x, float y, float z) {
                    vertices[0]++;
                    float[] point = {x, y, z};
                    for (int axis = 0; axis < 3; axis++) { min[axis] = Math.min(min[axis], point[axis]); max[axis] = Math.max(max[axis], point[axis]); }
                    return this;
                }
                @Override public VertexConsumer setColor(int argb) { return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setOverlay(int overlay) { return this; }
                @Override public VertexConsumer setLight(int light) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            });
            count++;
            Console.print("[submit] " + type + ": " + vertices[0] / 4 + " quads" + (vertices[0] == 0 ? ""
                    : String.format(Locale.ROOT, " x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f", min[0], max[0], min[1], max[1], min[2], max[2])));
        }
    }

    private static <S extends LivingEntityRenderState> Identifier texture(LivingEntityRenderer<?, S, ?> renderer) { return renderer.getTextureLocation(renderer.createRenderState()); }

    private void kill(UUID uuid) {
        server.thread().run(() -> {
            for (ServerLevel level : server.levels()) {
                Entity entity = level.getEntity(uuid);
                // The entity is discarded here, so it does not die. In the game, /kill kills the
                // entity, so it dies, posts its death event and drops its loot.
                if (entity != null) { entity.discard(); Console.print("[game] killed " + uuid); return; }
            }
            Console.print("[error] No entity " + uuid);
        });
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(need(words, from)), Integer.parseInt(need(words, from + 1)), Integer.parseInt(need(words, from + 2)));
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = dimension == null ? server.overworld() : server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
        if (level == null) throw new IllegalArgumentException("No level " + dimension);
        return level;
    }

    private ServerPlayer self() {
        if (current == null) throw new IllegalArgumentException("No current player (join or as <name>)");
        return current;
    }

    /** Puts an item (a potion with its base) in the main hand, or empties it. */
    private void hold(ServerPlayer player, String[] words) {
        Item item = words.length > 1 ? BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1])) : null;
        if (words.length > 1 && item == null) throw new IllegalArgumentException("Unknown item " + words[1]);
        ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
        if (words.length > 2) stack.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.get(Identifier.parse(words[2]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown potion " + words[2]))));
        server.thread().run(() -> player.getInventory().setSelectedItem(stack));
        Console.print("[game] " + player.getScoreboardName() + " holds " + (stack.isEmpty() ? "nothing" : stack));
    }

    /** Puts on an item that is worn (armour, an elytra) in its slot, as using it does, in place of what was there. */
    private void wear(ServerPlayer player, String name) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        Equippable equippable = item == null ? null : new ItemStack(item).get(DataComponents.EQUIPPABLE);
        if (equippable == null) throw new IllegalArgumentException(name + " is not worn");
        // Whatever was already in the slot is lost here. Using a wearable item in the game swaps
        // it into the hand instead.
        server.thread().run(() -> player.setItemSlot(equippable.slot(), new ItemStack(item)));
        Console.print("[game] " + player.getScoreboardName() + " wears " + name + " (" + equippable.slot().name().toLowerCase(Locale.ROOT) + ")");
    }

    /** Drinks the potion in the main hand to the end, as the game does: Finish with the stack as it was, then the empty bottle. */
    private void drink(ServerPlayer player) {
        server.thread().run(() -> {
            ItemStack held = player.getMainHandItem();
            if (!held.is(Items.POTION)) throw new IllegalArgumentException(player.getScoreboardName() + " holds nothing to drink");
            ItemStack drunk = held.copy();
            // Only the Finish event runs here, with an empty bottle or the rest of the stack as
            // its result. In the game the potion applies its effects in finishUsingItem before
            // that event.
            held.shrink(1);
            LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(player, drunk, 0, held.isEmpty() ? new ItemStack(Items.GLASS_BOTTLE) : held);
            NeoForge.EVENT_BUS.post(finish);
            player.getInventory().setSelectedItem(finish.getResultStack());
        });
        Console.print("[game] " + player.getScoreboardName() + " drank");
    }

    private void look(ServerPlayer player, float pitch, float yaw) {
        server.thread().run(() -> { player.setXRot(pitch); player.setYRot(yaw); });
        Console.print("[game] " + player.getScoreboardName() + " looks at pitch " + pitch + ", yaw " + yaw);
    }

    private void teleport(ServerPlayer player, String[] words) {
        double x = Double.parseDouble(need(words, 1)), y = Double.parseDouble(need(words, 2)), z = Double.parseDouble(need(words, 3));
        ResourceKey<Level> dimension = words.length > 4 ? ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[4])) : player.level().dimension();
        server.thread().run(() -> {
            ServerLevel level = server.getLevel(dimension);
            if (level == null) throw new IllegalArgumentException("No level " + dimension.identifier());
            player.setLevel(level);
            player.setPos(x, y, z);
        });
        Console.print("[game] " + player.getScoreboardName() + " is at " + x + " " + y + " " + z + " in " + dimension.identifier());
    }

    /** The death screen's respawn: the server makes a new entity for the player. */
    private void respawn(ServerPlayer player) {
        if (!player.isDeadOrDying()) throw new IllegalArgumentException(player.getScoreboardName() + " is not dead");
        ServerPlayer respawned = server.thread().call(() -> player.connection.player = server.getPlayerList().respawn(player, false));
        if (current == player) current = respawned;
        Console.print("[game] " + player.getScoreboardName() + " respawned");
    }

    private void status(ServerPlayer player) {
        server.thread().run(() -> Console.print("[status] " + player.getScoreboardName() + " health " + player.getHealth() + " at "
                + player.blockPosition().toShortString() + " in " + player.level().dimension().identifier() + ", items "
                + player.getInventory().getNonEquipmentItems().stream().filter(stack -> !stack.isEmpty()).toList()
                + (player.gameMode() == net.minecraft.world.level.GameType.SURVIVAL ? "" : ", " + player.gameMode().getName())
                + (player.getActiveEffects().isEmpty() ? "" : ", effects " + player.getActiveEffects())));
    }

    private void weather(String dimension) {
        server.thread().run(() -> {
            ServerLevel level = level(dimension);
            Console.print("[weather] " + level.dimension().identifier() + " " + (level.isThundering() ? "thunder" : level.isRaining() ? "rain" : "clear"));
        });
    }

    /** The data map loader reads a file as one of a pack's (the stand-in loads no packs), e.g. a mod's compat pack. */
    private void dataMap(String[] words) {
        Resource file = new Resource(need(words, 2), Path.of(need(words, 3)));
        DataMapLoader.readData(null, new DataMapType<>(Identifier.parse(need(words, 1))), Registries.ITEM, List.of(file))
                .forEach(tree -> Console.print("[datamap] " + tree));
    }

    /** Loads a class as its first use in the game does (through Mixin, when launched), e.g. another mod's. */
    private static void loadClass(String name) {
        try {
            Class.forName(name, false, Game.class.getClassLoader());
            Console.print("[class] " + name + " loaded");
        } catch (ReflectiveOperationException | Error failure) {
            Throwable cause = failure;
            while (cause.getCause() != null) cause = cause.getCause();
            Console.print("[class] " + name + " failed: " + cause);
        }
    }

    /** The local client sends a BlockMonkey choice, as the wardrobe's Equip does. */
    private void skin(String style, String presentation) {
        minecraft.thread().run(() -> net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
                new com.raldelor.cosmetics.CosmeticPackets.Select(style, presentation)));
        Console.print("[game] the local client selects " + style + " " + presentation);
    }

    /** The local client's open screen: its class and title, its widgets, and the text and textures of a frame drawn now. */
    private static void screen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            Console.print("[screen] none");
            return;
        }
        Console.print("[screen] " + screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\"");
        for (var child : screen.children())
            if (child instanceof AbstractWidget widget) Console.print("[widget] " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)")
                    + (widget.isFocused() ? " (focused)" : ""));
        for (String drawn : minecraft.render().drawn()) if (!drawn.startsWith("fill ")) Console.print("[" + drawn.replaceFirst(" ", "] ") + dynamic(drawn));
    }

    /** The local client holds the player-list key (Tab) down, or lets it go; the next frames show the tab list. */
    private void playerList(String state) {
        if (!state.equals("on") && !state.equals("off")) throw new IllegalArgumentException("playerlist on|off");
        minecraft.options.keyPlayerList.setDown(state.equals("on"));
        Console.print("[game] the player-list key is " + (state.equals("on") ? "down" : "up"));
    }

    /** The local client's window is resized to this GUI size (the open screen is laid out again). */
    private void window(int width, int height) {
        if (width < 1 || height < 1) throw new IllegalArgumentException("window <width> <height>");
        minecraft.thread().run(() -> minecraft.resizeDisplay(width, height));
        Console.print("[game] the GUI is " + width + " by " + height);
    }

    /** For a texture the code draws itself (a DynamicTexture): how many of its pixels are not transparent. */
    private static String dynamic(String drawn) {
        if (!drawn.startsWith("texture ") || !(minecraft.getTextureManager().getTexture(Identifier.parse(drawn.split(" ")[1])) instanceof DynamicTexture texture)) return "";
        NativeImage image = texture.getPixels();
        int opaque = 0;
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) if (image.getPixel(x, y) >>> 24 != 0) opaque++;
        return " (" + opaque + " of " + image.getWidth() * image.getHeight() + " pixels drawn)";
    }

    /** A left click at the middle of the open screen's widget with this label (spaces as one), as the mouse would. */
    private void click(String label) {
        minecraft.thread().run(() -> {
            Screen screen = minecraft.gui.screen();
            AbstractWidget target = screen == null ? null : screen.children().stream().filter(child -> child instanceof AbstractWidget widget
                    && widget.getMessage().getString().replaceAll("\\s+", " ").equals(label)).map(AbstractWidget.class::cast).findFirst().orElse(null);
            if (target == null) throw new IllegalArgumentException("No widget labelled '" + label + "' on the screen");
            int x = target.getX() + target.getWidth() / 2, y = target.getY() + target.getHeight() / 2;
            minecraft.mouse(x, y);
            Console.print("[click] " + label + (screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), false) ? "" : " did nothing"));
        });
    }

    /**
     * The current player's client clicks a chat button: the part labelled so, with a command to run, of the latest chat
     * line that has one. It sends the command as the chat screen does.
     */
    private void chatClick(String label) {
        ServerPlayer player = self();
        minecraft.thread().run(() -> {
            boolean local = minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID());
            RemoteClient remote = remotes.get(player.getUUID());
            List<Component> chat = local ? minecraft.getConnection().chat() : remote == null ? List.of() : remote.chat;
            for (Component line : chat.reversed()) {
                String command = button(line, label);
                if (command == null) continue;
                Console.print("[chatclick] " + label + " runs " + command);
                String sent = command.startsWith("/") ? command.substring(1) : command;
                if (local) minecraft.getConnection().sendCommand(sent);
                else remote.connection.send(new net.minecraft.network.protocol.game.ServerboundChatCommandPacket(sent));
                return;
            }
            throw new IllegalArgumentException("No chat button labelled '" + label + "'");
        });
    }

    /** The command of the part of a chat line with this text that runs one, or null. */
    private static String button(Component part, String label) {
        if (part.contents().equals(label) && part.getStyle().getClickEvent() instanceof ClickEvent.RunCommand(String command)) return command;
        for (Component sibling : part.getSiblings()) {
            String command = button(sibling, label);
            if (command != null) return command;
        }
        return null;
    }

    /** Characters or a key go to the open screen, one event each. */
    private void input(String what, List<java.util.function.Predicate<Screen>> events) {
        minecraft.thread().run(() -> {
            Screen screen = minecraft.gui.screen();
            if (screen == null) throw new IllegalArgumentException("No screen is open");
            boolean taken = false;
            for (var event : events) taken |= event.test(screen);
            Console.print("[" + what + "]" + (taken ? "" : " did nothing"));
        });
    }

    /** GLFW key codes. */
    private static int key(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape" -> 256; case "enter" -> 257; case "tab" -> 258; case "backspace" -> 259; case "space" -> 32;
            case "right" -> 262; case "left" -> 263; case "down" -> 264; case "up" -> 265; case "pageup" -> 266; case "pagedown" -> 267;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    /** Opens a screen as the game does (ScreenEvent.Opening first), e.g. the title screen at start or the pause menu on Escape. */
    private static void show(Screen screen) {
        if (screen == null) throw new IllegalArgumentException("No world to pause (join first)");
        minecraft.thread().run(() -> minecraft.setScreenAndShow(screen));
        Console.print("[screen] " + (minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getName()));
    }

    /** Stops this server, then the local client creates the world <game>/saves/<name> and loads it as the game does. */
    private void newWorld(String name) {
        Path saves = FMLPaths.GAMEDIR.get().resolve("saves");
        if (Files.exists(saves.resolve(name))) throw new IllegalArgumentException("World " + name + " already exists");
        stop();
        minecraft.thread().run(() -> {
            try {
                new WorldOpenFlows(minecraft, new LevelStorageSource(saves)).createFreshLevel(name);
            } catch (IOException failure) {
                throw new java.io.UncheckedIOException(failure);
            }
        });
        Console.print("[game] new world " + name + " opened");
    }

    /** The hub's client effects (their session, read from the mod's bound receiver) and the last particles made. */
    private static void effects() {
        try {
            Object effects = field(Class.forName("com.raldelor.hub.HubMembershipPayload", true, Game.class.getClassLoader()), null, "clientReceiver");
            Object session = effects == null ? null : field(effects.getClass(), effects, "session");
            Object observation = session == null ? null : field(session.getClass(), session, "observation");
            Console.print("[effects] " + (session == null ? "no session" : session.getClass().getMethod("snapshot").invoke(session)
                    + (observation == null ? "" : ", observing " + field(observation.getClass(), observation, "region"))));
        } catch (ReflectiveOperationException failure) {
            Console.print("[effects] unavailable: " + failure);
        }
        minecraft.particleEngine.made().forEach(made -> Console.print("[particle] " + made));
    }

    /** Other mods' parts run only when they are installed (<game>/mods). */
    private static void installed(String modId) {
        if (!ModList.get().isLoaded(modId)) throw new IllegalArgumentException(modId + " is not installed (<game>/mods)");
    }

    /** The local client's Starcatcher shows a tournament, as the mod's sync of a running one does: big, with the player's score. */
    private static void tournament(String name) {
        installed("starcatcher");
        if (name.isEmpty()) throw new IllegalArgumentException("tournament <name>");
        minecraft.thread().run(() -> {
            Tournament tournament = new Tournament();
            tournament.name = name;
            TournamentLayer.tournament = tournament;
            TournamentLayer.playerScore = new Tournament.PlayerScore();
            TournamentLayer.expandedType = TournamentLayer.ExpandedType.BIG;
        });
        Console.print("[game] the tournament " + name + " is running");
    }

    /** Alex's Mobs' octopus reads a pixel of a block-atlas sprite for its colour, as ABGR (the sprite's own pixel is ARGB). */
    private static void octopus(Identifier texture, int x, int y) {
        installed("alexsmobs");
        minecraft.thread().run(() -> {
            var sprite = TextureAtlas.sprite(minecraft.getResourceManager(), TextureAtlas.LOCATION_BLOCKS, texture);
            Console.print(String.format("[octopus] %s %d,%d ABGR %08X (sprite ARGB %08X)", texture, x, y,
                    OctopusColorRegistry.pixelABGR(sprite, x, y), sprite.getPixelARGB(0, x, y)));
        });
    }

    /**
     * A Serene Seasons season sync still in flight reaches the local client's GlitchCore handler: on its play connection,
     * or, once the client has left, on the closed one it had.
     */
    private void season() {
        installed("sereneseasons");
        long cycle = server.thread().call(() -> server.overworld().getGameTime());
        minecraft.thread().run(() -> {
            ClientPacketListener listener = minecraft.getConnection();
            if (listener == null) {
                Connection closed = new Connection(PacketFlow.CLIENTBOUND, minecraft.thread());
                closed.disconnect(Component.literal("Left the game"));
                listener = new ClientPacketListener(minecraft, closed);
            }
            NetworkRegistry.handle(new SyncSeasonCyclePacket(cycle), listener.getConnection(), listener, minecraft.player);
            Console.print("[game] the local client handled a season sync" + (minecraft.getConnection() == null ? " after it left" : ""));
        });
    }

    /** What Iris's loaded shader pack draws the game's pipelines with (IrisPipelines, first used here), main and shadow pass. */
    private static void iris() {
        installed("iris");
        var pipeline = Iris.getPipeline();
        if (pipeline == null) Console.print("[iris] no shader pack loaded");
        else for (var vanilla : List.of(RenderPipelines.GUI_TEXTURED, RenderPipelines.TEXT_GRAYSCALE, RenderPipelines.TEXT_GRAYSCALE_POLYGON_OFFSET))
            Console.print("[iris] " + vanilla + " " + IrisPipelines.getShader(pipeline, vanilla, false)
                    + ", shadow " + IrisPipelines.getShader(pipeline, vanilla, true));
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        var field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Stops the server as the game does: Stopping, players out, levels unloaded, Stopped. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        try {
            server.thread().run(() -> {
                server.halt();
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            });
        } catch (RuntimeException failure) {
            LOGGER.error("Server stopping failed", failure);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) leave(player);
        try {
            server.thread().run(() -> {
                server.levels().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
                server.markStopped();
                NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            });
        } catch (RuntimeException failure) {
            LOGGER.error("Server stopped handling failed", failure);
        } finally {
            ServerLifecycleHooks.setCurrentServer(null);
            server.thread().stop();
        }
        Console.print("[game] server stopped");
    }

    /** A joined player whose client is not the local one: prints what it is sent. */
    private static final class RemoteClient implements net.minecraft.network.PacketListener {
        private final String name;
        private final Connection connection;
        private final List<Component> chat = new ArrayList<>();

        RemoteClient(String name, Connection connection) {
            this.name = name;
            this.connection = connection;
            connection.setListener(this);
        }

        @Override public void handle(net.minecraft.network.protocol.Packet<?> packet) {
            if (packet instanceof net.minecraft.network.protocol.game.ClientboundSystemChatPacket chat) {
                Console.print((chat.overlay() ? "[actionbar " : "[chat ") + name + "] " + chat.content().getString());
                if (!chat.overlay()) this.chat.add(chat.content());
            } else if (packet instanceof net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket custom)
                Console.print("[payload " + name + "] " + custom.payload());
        }
    }
}
