// Stand-in for NeoForge's NetworkRegistry: the registered payload channels, and the encode/decode
// of each mod payload as it crosses the loopback connection.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.handling.ClientPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, PacketFlow flow,
            String version, boolean optional, HandlerThread thread, IPayloadHandler<CustomPacketPayload> handler) {}

    private static final Map<Identifier, Channel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    @SuppressWarnings("unchecked")
    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec,
            IPayloadHandler<?> handler, PacketFlow flow, String version, boolean optional, HandlerThread thread) {
        Channel channel = new Channel(codec, flow, version, optional, thread, (IPayloadHandler<CustomPacketPayload>) handler);
        if (CHANNELS.putIfAbsent(type.id(), channel) != null) throw new IllegalStateException("Duplicate payload registration " + type.id());
    }

    /** Client only: the handler for a payload registered to the client without one. */
    @SuppressWarnings("unchecked")
    public static void bindClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        Channel channel = CHANNELS.get(type.id());
        if (channel == null || channel.flow != PacketFlow.CLIENTBOUND) throw new IllegalArgumentException("No clientbound payload " + type.id());
        CHANNELS.put(type.id(), new Channel(channel.codec, channel.flow, channel.version, channel.optional, channel.thread,
                (IPayloadHandler<CustomPacketPayload>) handler));
    }

    /** The channel ids a side with these mods knows. */
    public static Set<Identifier> channels() { return Set.copyOf(CHANNELS.keySet()); }

    /** Encodes a mod payload on the sending side and decodes it again as the receiving side sees it. */
    public static Packet<?> cross(Packet<?> packet, Connection from, Connection to) {
        CustomPacketPayload payload = packet instanceof ClientboundCustomPayloadPacket c ? c.payload()
                : packet instanceof ServerboundCustomPayloadPacket s ? s.payload() : null;
        if (payload == null) return packet;
        Identifier id = payload.type().id();
        Channel channel = CHANNELS.get(id);
        // Only the direction and the peer's channel set are checked here; version and optional are
        // stored but never compared, whereas NeoForge negotiates channel versions when a
        // connection is set up.
        if (channel == null || channel.flow != from.getSending() || !from.peerHasChannel(id))
            throw new UnsupportedOperationException("Payload " + id + " may not be sent " + from.getSending() + " on this connection");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        encode(channel.codec, buffer, payload);
        CustomPacketPayload decoded = channel.codec.decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        return channel.flow == PacketFlow.CLIENTBOUND ? new ClientboundCustomPayloadPacket(decoded) : new ServerboundCustomPayloadPacket(decoded);
    }

    @SuppressWarnings("unchecked")
    private static <V> void encode(StreamCodec<? super RegistryFriendlyByteBuf, V> codec, RegistryFriendlyByteBuf buffer, Object payload) {
        codec.encode(buffer, (V) payload);
    }

    /** Runs the payload's handler on the receiving side (with the client's context there); called on that side's main thread. */
    public static void handle(CustomPacketPayload payload, Connection connection, PacketListener listener, Player player) {
        Channel channel = CHANNELS.get(payload.type().id());
        if (channel == null || channel.handler == null) return;
        // The handler runs on the calling thread whatever the channel's HandlerThread, unlike
        // NeoForge, which runs MAIN handlers on the main thread and NETWORK handlers on the
        // network thread.
        if (listener instanceof ClientPacketListener client) channel.handler.handle(payload, new ClientPayloadContext(client, payload.type().id()));
        else channel.handler.handle(payload, new IPayloadContext() {
            @Override public Connection connection() { return connection; }
            @Override public PacketListener listener() { return listener; }
            @Override public Player player() { return player; }
        });
    }
}
