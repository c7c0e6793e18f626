// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and where its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    private CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public static CommandSourceStack console(MinecraftServer server) { return new CommandSourceStack(server, null); }
    public static CommandSourceStack of(ServerPlayer player) { return new CommandSourceStack(player.getServer(), player); }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public ServerLevel getLevel() { return player != null ? player.level() : server.overworld(); }
    public Vec3 getPosition() { return player != null ? player.position() : Vec3.ZERO; }

    public ServerPlayer getPlayerOrException() throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        if (player == null) throw new com.mojang.brigadier.exceptions.CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * broadcastToOps is ignored here; in the game, true also relays the message to the other
     * online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { reply(message.get()); }

    /**
     * The game marks a failure with red text, not with a "[failure] " prefix.
     */
    public void sendFailure(Component message) { reply(Component.literal("[failure] ").append(message)); }

    private void reply(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else LoggerFactory.getLogger("Console").info(message.getString());
    }
}
