// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Forwards sends and system messages to its connection, and routes incoming packets to the network
 * registry or the command dispatcher.
 */
public class ServerGamePacketListenerImpl implements PacketListener {
    public ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(ServerPlayer player, Connection connection) {
        this.player = player;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() { return connection; }
    public boolean isAcceptingMessages() { return connection.isConnected(); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.peerHasChannel(type.id()); }

    public void send(Packet<?> packet) { connection.send(packet); }

    /** What ServerPlayer.sendSystemMessage sends. */
    public void systemMessage(Component message, boolean overlay) { send(new ClientboundSystemChatPacket(message, overlay)); }

    /**
     * Only custom payloads and chat commands are handled; other serverbound packets are dropped,
     * where Minecraft's listener handles each kind.
     */
    @Override public void handle(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom)
            NetworkRegistry.handle(custom.payload(), connection, this, player);
        else if (packet instanceof ServerboundChatCommandPacket command)
            player.level().getServer().getCommands().performPrefixedCommand(net.minecraft.commands.CommandSourceStack.of(player), command.command());
    }
}
