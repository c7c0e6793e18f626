// Stand-in for Minecraft's Connection: one end of the in-memory loopback between the local client
// and the integrated server. Mod payloads cross it encoded to bytes with their StreamCodec and are
// decoded on the other side, which handles them on its own main thread.
package net.minecraft.network;

import java.util.Set;
import java.util.concurrent.Executor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Connection {
    private final PacketFlow receiving;
    private final Executor mainThread;
    private Connection peer;
    private PacketListener listener;
    private Set<Identifier> peerChannels = Set.of();
    private volatile boolean connected = true;

    public Connection(PacketFlow receiving, Executor mainThread) {
        this.receiving = receiving;
        this.mainThread = mainThread;
    }

    /** Launcher only: joins two ends and tells each the channels the other registered. */
    public static void pair(Connection server, Connection client, Set<Identifier> serverChannels, Set<Identifier> clientChannels) {
        server.peer = client;
        client.peer = server;
        server.peerChannels = Set.copyOf(clientChannels);
        client.peerChannels = Set.copyOf(serverChannels);
    }

    public PacketFlow getReceiving() { return receiving; }
    public PacketFlow getSending() { return receiving.getOpposite(); }
    public PacketListener getPacketListener() { return listener; }
    public void setListener(PacketListener listener) { this.listener = listener; }
    public boolean isConnected() { return connected; }
    public Executor mainThread() { return mainThread; }

    /** True when the other side registered this payload channel. */
    public boolean peerHasChannel(Identifier id) { return peerChannels.contains(id); }

    public void send(Packet<?> packet) {
        if (!connected || peer == null || !peer.connected) return;
        Packet<?> crossed = NetworkRegistry.cross(packet, this, peer);
        Connection target = peer;
        target.mainThread.execute(() -> {
            if (target.connected && target.listener != null) target.listener.handle(crossed);
        });
    }

    public void disconnect(Component reason) {
        connected = false;
        if (peer != null) peer.connected = false;
    }
}
