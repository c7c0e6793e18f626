/*
 * Carries a player UUID and a first-arrival flag from server to client on the primalrealms
 * hub_guide channel. The compact constructor rejects a null player, so encode never meets one.
 */
package com.raldelor.hub;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record HubGuidePayload(UUID player, boolean firstArrival) implements CustomPacketPayload {
    public HubGuidePayload { Objects.requireNonNull(player); }
    public static final Type<HubGuidePayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("primalrealms", "hub_guide"));
    /**
     * Writes the UUID and then the boolean, and decode reads them back in that same order;
     * changing either side alone would misread the flag.
     */
    public static final StreamCodec<FriendlyByteBuf, HubGuidePayload> CODEC =
        new StreamCodec<>() {
            public HubGuidePayload decode(FriendlyByteBuf buffer) {
                return new HubGuidePayload(buffer.readUUID(), buffer.readBoolean());
            }

            public void encode(FriendlyByteBuf buffer, HubGuidePayload payload) {
                buffer.writeUUID(payload.player());
                buffer.writeBoolean(payload.firstArrival());
            }
        };

    @Override
    public Type<HubGuidePayload> type() { return TYPE; }

    /**
     * Registers the channel for play-to-client only, under version "hub-guide-1", and marks it
     * optional.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("hub-guide-1").optional().playToClient(TYPE, CODEC);
    }
}
