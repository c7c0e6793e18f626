// Stand-in for Minecraft's ServerBossEvent: a boss bar the server shows to its players (each is sent it, or its removal).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * Every add is sent to the player, with no check on the bar's visibility as in Minecraft's class.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name) { super(id, name); }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && player.connection != null) player.connection.send(new ClientboundBossEventPacket(getId(), name, progress));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && player.connection != null) player.connection.send(new ClientboundBossEventPacket(getId(), null, 0));
    }

    public void removeAllPlayers() { List.copyOf(players).forEach(this::removePlayer); }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }
}
