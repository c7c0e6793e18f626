// Stand-in for Minecraft's PacketListener: one side's handler of a connection.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public interface PacketListener {
    default ConnectionProtocol protocol() { return ConnectionProtocol.PLAY; }

    /** Handles a packet that arrived; called on this side's main thread. */
    void handle(Packet<?> packet);
}
