// Stand-in for Minecraft's PacketFlow.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND;

    public PacketFlow getOpposite() { return this == SERVERBOUND ? CLIENTBOUND : SERVERBOUND; }
}
