// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Console;

public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final List<Component> chat = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public Connection getConnection() { return connection; }
    public ClientLevel getLevel() { return minecraft.level; }
    public boolean isAcceptingMessages() { return connection.isConnected(); }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.peerHasChannel(type.id()); }
    public void send(Packet<?> packet) { connection.send(packet); }
    public void send(CustomPacketPayload payload) { send(new ServerboundCustomPayloadPacket(payload)); }
    /** Sends a command (without its slash), as a chat button does. */
    public void sendCommand(String command) { send(new ServerboundChatCommandPacket(command)); }
    /** Launcher only: the chat lines received, oldest first. */
    public List<Component> chat() { return chat; }

    /** The tab list's players: the stand-in client shares the integrated server's memory, so its players. */
    public java.util.Collection<PlayerInfo> getListedOnlinePlayers() {
        // Built from the integrated server's player list on every call, not from the tab-list
        // entries the game keeps from player info packets.
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().stream().map(player -> new PlayerInfo(player.getGameProfile())).toList();
    }

    /**
     * Only four packet types are acted on here, and every other packet is dropped without notice,
     * whereas the game has a handler for each clientbound packet.
     */
    @Override public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            Console.print((chat.overlay() ? "[actionbar] " : "[chat] ") + chat.content().getString());
            if (!chat.overlay()) this.chat.add(chat.content());
        } else if (packet instanceof ClientboundBossEventPacket boss) minecraft.gui.getBossOverlay().update(boss);
        else if (packet instanceof ClientboundRespawnPacket respawn) {
            // Another level: the game makes a new level and local player (and closes any screen).
            ClientLevel level = new ClientLevel(respawn.level());
            minecraft.joined(this, new LocalPlayer(level, minecraft.player.getGameProfile()), level);
        } else if (packet instanceof ClientboundCustomPayloadPacket custom)
            NetworkRegistry.handle(custom.payload(), connection, this, minecraft.player);
    }
}
