package com.raldelor.cosmetics;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The cosmetic channels: the server's Sync and the client's Select. */
public final class CosmeticPackets {
    private CosmeticPackets() {}

    /**
     * Server to client: a player's current choice (empty style and presentation when there is none)
     * and why it is sent: NEW, ACCEPTED, SYNC, INVALID or RATE_LIMITED.
     */
    public record Sync(UUID player, String style, String presentation, String status) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(Identifier.fromNamespaceAndPath("primalrealms_cosmetics", "sync"));
        public static final StreamCodec<FriendlyByteBuf, Sync> CODEC = new StreamCodec<>() {
            @Override public Sync decode(FriendlyByteBuf in) {
                return new Sync(in.readUUID(), in.readUtf(CosmeticChoice.MAX_STYLE), in.readUtf(16), in.readUtf(16));
            }

            @Override public void encode(FriendlyByteBuf out, Sync value) {
                out.writeUUID(value.player);
                out.writeUtf(value.style, CosmeticChoice.MAX_STYLE);
                out.writeUtf(value.presentation, 16);
                out.writeUtf(value.status, 16);
            }
        };

        @Override public Type<Sync> type() { return TYPE; }
    }

    /** Client to server: the style and presentation ("male" or "female") the player wants. */
    public record Select(String style, String presentation) implements CustomPacketPayload {
        public static final Type<Select> TYPE = new Type<>(Identifier.fromNamespaceAndPath("primalrealms_cosmetics", "select"));
        public static final StreamCodec<FriendlyByteBuf, Select> CODEC = new StreamCodec<>() {
            @Override public Select decode(FriendlyByteBuf in) { return new Select(in.readUtf(CosmeticChoice.MAX_STYLE), in.readUtf(16)); }

            @Override public void encode(FriendlyByteBuf out, Select value) {
                out.writeUtf(value.style, CosmeticChoice.MAX_STYLE);
                out.writeUtf(value.presentation, 16);
            }
        };

        @Override public Type<Select> type() { return TYPE; }
    }
}
