// Stand-in for Minecraft's client: the one local client of the stand-in launcher, on its own
// client thread, joined to the integrated server over the loopback connection.
package net.minecraft.client;

import java.io.IOException;
import java.util.Optional;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;
import standin.MainThread;

public class Minecraft {
    private static volatile Minecraft instance;
    private final MainThread thread;
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    /** What the crosshair is on; the stand-in picks nothing, so it stays null. */
    public volatile HitResult hitResult;
    private volatile ClientPacketListener connection;

    public Minecraft(MainThread thread) {
        this.thread = thread;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }
    public boolean isSameThread() { return thread.isSameThread(); }
    public void execute(Runnable task) { thread.execute(task); }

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
        connection = listener;
        player = localPlayer;
        level = clientLevel;
    }

    public void left() {
        connection = null;
        player = null;
        level = null;
    }
}
