// Stand-in for Minecraft's Packet: what crosses a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
