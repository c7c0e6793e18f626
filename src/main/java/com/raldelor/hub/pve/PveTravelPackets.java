/*
 * Defines the three custom payloads of the travel exchange and registers them. The server sends
 * Offer and Result to the client, and the client answers with Select, which is handed to a
 * server-side callback on the main thread. Each record checks its fields in its compact
 * constructor, so a decoded packet that breaks a limit throws before any handler sees it. Enum
 * values travel as their ordinal in a single byte.
 */
package com.raldelor.hub.pve;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PveTravelPackets {
    private PveTravelPackets() {}

    public record Offer(UUID actor, UUID token, String dimension, int x, int y, int z, int lifetime, int loadLifetime,
                        double reach, boolean base) implements CustomPacketPayload {
        /**
         * Also runs for decoded packets. It bounds dimension to 128 chars, lifetime to 1..1200,
         * loadLifetime to 1..2400 and reach to a finite 1..8; coordinates and the base flag are
         * not limited.
         */
        public Offer {
            if (actor == null || token == null || dimension == null || dimension.length() > 128 || lifetime < 1 || lifetime > 1_200
                    || loadLifetime < 1 || loadLifetime > 2_400 || !Double.isFinite(reach) || reach < 1d || reach > 8d)
                throw new IllegalArgumentException("Invalid offer");
        }
        public static final Type<Offer> TYPE = PveTravelPackets.type("pve_travel_offer");
        /**
         * Encode and decode must keep the same field order; the lifetimes use VarInt and the
         * coordinates use fixed four-byte ints.
         */
        public static final StreamCodec<FriendlyByteBuf, Offer> CODEC = new StreamCodec<>() {
            @Override public Offer decode(FriendlyByteBuf buffer) { return new Offer(buffer.readUUID(), buffer.readUUID(), buffer.readUtf(128), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readDouble(), buffer.readBoolean()); }
            @Override public void encode(FriendlyByteBuf buffer, Offer value) { buffer.writeUUID(value.actor); buffer.writeUUID(value.token); buffer.writeUtf(value.dimension, 128); buffer.writeInt(value.x); buffer.writeInt(value.y); buffer.writeInt(value.z); buffer.writeVarInt(value.lifetime); buffer.writeVarInt(value.loadLifetime); buffer.writeDouble(value.reach); buffer.writeBoolean(value.base);} };
        @Override public Type<Offer> type() { return TYPE; }
    }

    public record Select(UUID token, PveTravel.Choice choice) implements CustomPacketPayload {
        public Select {
            if (token == null || choice == null) throw new IllegalArgumentException("Invalid selection");
        }

        public static final Type<Select> TYPE = PveTravelPackets.type("pve_travel_select");
        public static final StreamCodec<FriendlyByteBuf, Select> CODEC = new StreamCodec<>() {
            // A Select is exactly 17 bytes, 16 for the UUID and one for the choice ordinal, so
            // payloads that are too long or too short are rejected before any read. An unsigned
            // ordinal byte such as 200 then fails the range check against the number of Choice
            // constants.
            @Override public Select decode(FriendlyByteBuf buffer) { if (buffer.readableBytes() != 17) throw new IllegalArgumentException("Selection size"); UUID token = buffer.readUUID(); int ordinal = buffer.readUnsignedByte(); if (ordinal >= PveTravel.Choice.values().length) throw new IllegalArgumentException("Invalid choice"); return new Select(token, PveTravel.Choice.values()[ordinal]); }
            // The ordinal is the wire value, so reordering the Choice constants changes what a
            // given byte means.
            @Override public void encode(FriendlyByteBuf buffer, Select value) { buffer.writeUUID(value.token); buffer.writeByte(value.choice.ordinal()); }};
        @Override public Type<Select> type() { return TYPE; }
    }

    public record Result(UUID token, PveTravel.Status status) implements CustomPacketPayload {
        public Result {
            if (token == null || status == null) throw new IllegalArgumentException("Invalid result");
        }

        public static final Type<Result> TYPE = PveTravelPackets.type("pve_travel_result");
        public static final StreamCodec<FriendlyByteBuf, Result> CODEC = new StreamCodec<>() {
            // Unlike Select, no total size check is made here; only the status ordinal is
            // range-checked.
            @Override public Result decode(FriendlyByteBuf buffer) { UUID token = buffer.readUUID(); int ordinal = buffer.readUnsignedByte(); if (ordinal >= PveTravel.Status.values().length) throw new IllegalArgumentException("Invalid status"); return new Result(token, PveTravel.Status.values()[ordinal]); }
            @Override public void encode(FriendlyByteBuf buffer, Result value) { buffer.writeUUID(value.token); buffer.writeByte(value.status.ordinal()); }};
        @Override public Type<Result> type() { return TYPE; }
    }

    public static void register(RegisterPayloadHandlersEvent event, BiConsumer<ServerPlayer, Select> serverResolver) {
        // The channel is optional, so peers without it can still connect, and every handler runs
        // on the main thread.
        PayloadRegistrar registrar = event.registrar("pve-travel-2").optional().executesOn(HandlerThread.MAIN);
        registrar.playToClient(Offer.TYPE, Offer.CODEC);
        registrar.playToClient(Result.TYPE, Result.CODEC);
        // The selection is forwarded only when the sender is a ServerPlayer whose current
        // connection is the very connection the packet arrived on; in every other case it is
        // dropped silently.
        registrar.playToServer(Select.TYPE, Select.CODEC, (Select payload, IPayloadContext context) -> { if (context.player() instanceof ServerPlayer player && player.connection != null && context.connection() == player.connection.getConnection()) serverResolver.accept(player, payload); });
    }

    /**
     * All payload IDs share the primalrealms namespace, and the path string distinguishes the
     * three types.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) { return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("primalrealms", path)); }
}
