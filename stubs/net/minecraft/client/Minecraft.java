// Stand-in for Minecraft's client: the one local client of the stand-in launcher, on its own
// client thread, joined to the integrated server over the loopback connection.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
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
