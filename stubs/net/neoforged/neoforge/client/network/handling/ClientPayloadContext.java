// Stand-in for NeoForge's ClientPayloadContext: where a payload reached the client, and its id.
package net.neoforged.neoforge.client.network.handling;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientPayloadContext(ClientPacketListener listener, Identifier payloadId) implements IPayloadContext {
    @Override public Connection connection() { return listener.getConnection(); }
    @Override public Player player() { return Minecraft.getInstance().player; }
}
