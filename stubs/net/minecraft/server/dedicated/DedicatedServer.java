// Stand-in for Minecraft's DedicatedServer: the server the launcher runs on its own, with no local player of its
// own; the console's local client joins it over the loopback connection as any client would.
package net.minecraft.server.dedicated;

import java.nio.file.Path;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.repository.PackRepository;

public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path worldFolder, Commands commands, standin.MainThread thread, PackRepository packs, WorldStem stem) {
        super(worldFolder, commands, thread, packs, stem);
    }

    @Override public boolean isDedicatedServer() { return true; }
    @Override public boolean isSingleplayer() { return false; }
}
