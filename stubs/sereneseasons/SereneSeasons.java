// Stand-in for Serene Seasons' mod class, constructed when it is installed (<game>/mods, with GlitchCore): its season cycle
// sync, registered through GlitchCore's payload handler, which the server sends each joining player.
package sereneseasons;

import glitchcore.neoforge.network.GCPayloadFactory;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import sereneseasons.network.SyncSeasonCyclePacket;

@Mod("sereneseasons")
public final class SereneSeasons {
    public SereneSeasons(IEventBus bus) {
        bus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(SyncSeasonCyclePacket.TYPE, SyncSeasonCyclePacket.CODEC, new GCPayloadFactory.PayloadHandler<>(SyncSeasonCyclePacket::handle)));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) PacketDistributor.sendToPlayer(player, new SyncSeasonCyclePacket(player.level().getGameTime()));
        });
    }
}
