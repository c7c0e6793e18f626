// Stand-in for GlitchCore's NeoForge payload factory: its handler hands a received payload to the mod's packet with a
// context, an anonymous class (PayloadHandler$1) that captures NeoForge's context and takes the player from it
// (SereneSeasonClientLifecycleMixin filters Serene Seasons' season sync there).
package glitchcore.neoforge.network;

import glitchcore.network.CustomPacket;
import java.util.Optional;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class GCPayloadFactory {
    private GCPayloadFactory() {}

    public static final class PayloadHandler<T> implements IPayloadHandler<T> {
        private final CustomPacket<T> packet;

        public PayloadHandler(CustomPacket<T> packet) { this.packet = packet; }

        @Override public void handle(T data, IPayloadContext context) {
            packet.handle(data, new CustomPacket.Context() {
                @Override public Optional<Player> getPlayer() { return Optional.of(context.player()); }
            });
        }
    }
}
