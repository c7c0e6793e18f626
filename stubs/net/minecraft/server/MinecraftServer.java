// Stand-in for Minecraft's MinecraftServer: the integrated server the stand-in launcher runs on one
// server thread, over a world folder. Tasks from other threads queue until the server thread runs them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.WorldDataAndGenSettings;

/**
 * Holds the levels, players, boss bars, registries, packs and world data the launcher gives it;
 * its run state and tick count change only through the launcher's calls, with no tick loop of its
 * own.
 */
public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final net.minecraft.server.bossevents.CustomBossEvents customBossEvents = new net.minecraft.server.bossevents.CustomBossEvents();
    private final Commands commands;
    private final standin.MainThread thread;
    private final RegistryAccess.Frozen registries;
    private final PackRepository packRepository;
    private final WorldData worldData;
    private volatile boolean running = true;
    private volatile boolean ready;
    private volatile boolean stopped;
    private int tickCount;

    public MinecraftServer(Path worldFolder, Commands commands, standin.MainThread thread) {
        this(worldFolder, commands, thread, new PackRepository(java.util.List.of("vanilla")), new WorldStem(RegistryAccess.Frozen.of(Biomes.standIn()), new WorldDataAndGenSettings(new PrimaryLevelData())));
    }

    public MinecraftServer(Path worldFolder, Commands commands, standin.MainThread thread, PackRepository packs, WorldStem stem) {
        this.worldFolder = worldFolder;
        this.commands = commands;
        this.thread = thread;
        packRepository = packs;
        registries = stem.registries();
        worldData = stem.worldDataAndGenSettings().data();
    }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public RegistryAccess.Frozen registryAccess() { return registries; }
    public net.minecraft.server.bossevents.CustomBossEvents getCustomBossEvents() { return customBossEvents; }
    public PackRepository getPackRepository() { return packRepository; }
    public WorldData getWorldData() { return worldData; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    /**
     * These three answers are fixed: not dedicated, single-player and never opened to LAN, where
     * Minecraft's class leaves the first and last to its subclasses.
     */
    public boolean isDedicatedServer() { return false; }
    public boolean isSingleplayer() { return true; }
    public boolean isPublished() { return false; }

    public boolean isRunning() { return running; }
    public boolean isReady() { return ready; }
    public boolean isStopped() { return stopped; }
    public boolean isShutdown() { return stopped; }

    public boolean isSameThread() { return thread.isSameThread(); }

    /** Runs the task now on the server thread, or queues it for the server thread. */
    public void execute(Runnable task) { thread.execute(task); }

    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.console(this); }

    // The launcher's side of the server: levels, the thread, the task loop and the run state.

    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
    public Collection<ServerLevel> levels() { return levels.values(); }
    public standin.MainThread thread() { return thread; }
    public void setReady(boolean value) { ready = value; }
    public void halt() { running = false; }
    public void markStopped() { stopped = true; }
    public void countTick() { tickCount++; }
}
