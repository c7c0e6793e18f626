// Stand-in for NeoForge's ServerLifecycleHooks: the running server, from AboutToStart until Stopped.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Launcher only. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
