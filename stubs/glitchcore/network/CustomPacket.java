// Stand-in for GlitchCore's CustomPacket: a mod's packet, handled with a context that names the receiving player.
package glitchcore.network;

import java.util.Optional;
import net.minecraft.world.entity.player.Player;

public interface CustomPacket<T> {
    void handle(T data, Context context);

    interface Context {
        Optional<Player> getPlayer();
    }
}
