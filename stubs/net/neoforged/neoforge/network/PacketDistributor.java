// Stand-in for NeoForge's PacketDistributor.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Sends each payload separately; NeoForge bundles several payloads into one packet.
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload other : payloads) player.connection.send(new ClientboundCustomPayloadPacket(other));
    }
}
