// Stand-in for Serene Seasons' season cycle sync (sereneseasons:sync_season_cycle): the ticks into the season cycle of the
// player's level; the client takes them for its player, or drops the sync when there is none.
package sereneseasons.network;

import glitchcore.network.CustomPacket;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SyncSeasonCyclePacket(long cycleTicks) implements CustomPacketPayload {
    public static final Type<SyncSeasonCyclePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("sereneseasons", "sync_season_cycle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSeasonCyclePacket> CODEC = new StreamCodec<>() {
        @Override public SyncSeasonCyclePacket decode(RegistryFriendlyByteBuf buffer) { return new SyncSeasonCyclePacket(buffer.readLong()); }
        @Override public void encode(RegistryFriendlyByteBuf buffer, SyncSeasonCyclePacket packet) { buffer.writeLong(packet.cycleTicks); }
    };

    @Override public Type<SyncSeasonCyclePacket> type() { return TYPE; }

    public static void handle(SyncSeasonCyclePacket packet, CustomPacket.Context context) {
        context.getPlayer().ifPresent(player -> standin.Console.print("[season] " + player.getScoreboardName() + "'s client: season cycle at "
                + packet.cycleTicks + " ticks in " + player.level().dimension().identifier()));
    }
}
