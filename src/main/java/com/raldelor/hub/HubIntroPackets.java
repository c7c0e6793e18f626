/*
 * Defines three custom payloads in the primalrealms namespace that carry a first-join intro
 * between server and client, plus their registration. Offer goes from server to client with the
 * player, a fresh nonce, a dimension identifier and a box. Cancel goes from server to client and
 * Shown goes from client to server, each carrying only that nonce, which is what ties a reply or a
 * withdrawal to one specific offer. Every record validates in its compact constructor, which also
 * runs when a codec decodes, so malformed wire data throws during decoding. Registration forwards
 * Shown to a caller-supplied handler only when the packet arrived on the player's current
 * connection.
 */
package com.raldelor.hub;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * First-join intro packets using the primalrealms namespace.
 */
public final class HubIntroPackets {
    /**
     * Builds a payload type whose identifier is the fixed primalrealms namespace plus the given
     * path, so all three payloads share one namespace and differ only by path.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("primalrealms", path));
    }

    /**
     * Server-to-client proposal of an intro, identified by nonce, for the given dimension and box.
     */
    public record Offer(UUID player, UUID nonce, String dimension,
                        int minX, int minY, int minZ,
                        int maxX, int maxY, int maxZ) implements CustomPacketPayload {
        /**
         * Runs for direct construction and for CODEC.decode alike, so a bad dimension or inverted
         * bounds raise IllegalArgumentException in both cases; equal bounds such as minX = maxX =
         * 5 are accepted.
         */
        public Offer {
            Objects.requireNonNull(player);
            Objects.requireNonNull(nonce);
            Objects.requireNonNull(dimension);
            // The 256-character cap matches the limit the codec passes to writeUtf and readUtf,
            // and tryParse returning null rejects strings that are not valid identifiers.
            if (dimension.length() > 256 || Identifier.tryParse(dimension) == null || minX > maxX || minY > maxY
                    || minZ > maxZ) {
                throw new IllegalArgumentException("Bounded intro display region required");
            }
        }

        public final static CustomPacketPayload.Type<Offer> TYPE = HubIntroPackets.type("hub_intro_offer");
        /**
         * Wire layout is two UUIDs, a length-prefixed string of at most 256 characters, then six
         * ints in the order minX, minY, minZ, maxX, maxY, maxZ; decode and encode must keep the
         * same order.
         */
        public final static StreamCodec<FriendlyByteBuf, Offer> CODEC = new StreamCodec<>() {
            @Override
            public Offer decode(FriendlyByteBuf in) {
                // Java evaluates constructor arguments left to right, so the reads consume the
                // buffer in exactly the order encode wrote it.
                return new Offer(in.readUUID(), in.readUUID(), in.readUtf(256), in.readInt(), in.readInt(),
                        in.readInt(), in.readInt(), in.readInt(), in.readInt());
            }

            @Override
            public void encode(FriendlyByteBuf out, Offer value) {
                out.writeUUID(value.player);
                out.writeUUID(value.nonce);
                out.writeUtf(value.dimension, 256);
                out.writeInt(value.minX);
                out.writeInt(value.minY);
                out.writeInt(value.minZ);
                out.writeInt(value.maxX);
                out.writeInt(value.maxY);
                out.writeInt(value.maxZ);
            }
        };

        @Override
        public CustomPacketPayload.Type<Offer> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server acknowledgement that echoes the nonce of the offer it answers.
     */
    public record Shown(UUID nonce) implements CustomPacketPayload {
        public Shown {
            Objects.requireNonNull(nonce);
        }

        public final static CustomPacketPayload.Type<Shown> TYPE = HubIntroPackets.type("hub_intro_shown");
        public final static StreamCodec<FriendlyByteBuf, Shown> CODEC = new StreamCodec<>() {
            @Override
            public Shown decode(FriendlyByteBuf in) {
                return new Shown(in.readUUID());
            }

            @Override
            public void encode(FriendlyByteBuf out, Shown value) {
                out.writeUUID(value.nonce);
            }
        };

        @Override
        public CustomPacketPayload.Type<Shown> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client withdrawal of the offer whose nonce it carries.
     */
    public record Cancel(UUID nonce) implements CustomPacketPayload {
        public Cancel {
            Objects.requireNonNull(nonce);
        }

        public final static CustomPacketPayload.Type<Cancel> TYPE = HubIntroPackets.type("hub_intro_cancel");
        public final static StreamCodec<FriendlyByteBuf, Cancel> CODEC = new StreamCodec<>() {
            @Override
            public Cancel decode(FriendlyByteBuf in) {
                return new Cancel(in.readUUID());
            }

            @Override
            public void encode(FriendlyByteBuf out, Cancel value) {
                out.writeUUID(value.nonce);
            }
        };

        @Override
        public CustomPacketPayload.Type<Cancel> type() {
            return TYPE;
        }
    }

    /**
     * Sets up the three payload channels; the acknowledgement callback receives each accepted
     * Shown together with its sending player.
     */
    public static void register(RegisterPayloadHandlersEvent event,
                                BiConsumer<ServerPlayer, Shown> acknowledgement) {
        // optional() lets clients without these channels still connect, which is why the runtime
        // checks hasChannel before sending; MAIN makes the Shown handler run on the server main
        // thread.
        PayloadRegistrar registrar = event.registrar("hub-intro-1").optional().executesOn(HandlerThread.MAIN);
        // Client-bound payloads are registered with a codec only, since the server never handles
        // them.
        registrar.playToClient(Offer.TYPE, Offer.CODEC);
        registrar.playToClient(Cancel.TYPE, Cancel.CODEC);
        registrar.playToServer(Shown.TYPE, Shown.CODEC, (shown, context) -> {
            // Drops a Shown unless it came from a ServerPlayer whose live connection is the very
            // connection it arrived on, so packets on a stale or foreign connection never reach
            // the callback.
            if (context.player() instanceof ServerPlayer player && player.connection != null
                    && context.connection() == player.connection.getConnection()) {
                acknowledgement.accept(player, shown);
            }
        });
    }

    /**
     * Private constructor keeps the holder class from being instantiated.
     */
    private HubIntroPackets() {
    }
}
