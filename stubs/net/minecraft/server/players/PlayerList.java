// Stand-in for Minecraft's PlayerList: the players joined to the server, their saved data, respawn and operators.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private PlayerDataStorage playerIo;
    /**
     * The operator list is kept only in memory here and starts empty, while the game saves it to
     * ops.json and reads it back at start.
     */
    private final java.util.Set<UUID> ops = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public synchronized PlayerDataStorage getPlayerIo() {
        if (playerIo == null) playerIo = new PlayerDataStorage(server.getWorldPath(LevelResource.PLAYER_DATA_DIR).toFile());
        return playerIo;
    }

    /**
     * Loads a joining player's saved data, if any (Entity.load, then its saved dimension), then NeoForge's
     * LoadFromFile, before the player is listed.
     */
    public void load(ServerPlayer player) {
        getPlayerIo().load(player).ifPresent(saved -> {
            player.load(saved);
            saved.getString("Dimension").map(Identifier::tryParse).map(id -> server.getLevel(ResourceKey.create(Registries.DIMENSION, id))).ifPresent(player::setLevel);
        });
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player, getPlayerIo().getPlayerDir(), player.getStringUUID()));
    }

    /** A new entity for the player at the overworld spawn; keepAllPlayerData is false after death. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        players.remove(player);
        player.discard();
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        respawned.connection = player.connection;
        respawned.restoreFrom(player, keepAllPlayerData);
        // The player is always set down at 0.5, 4 above the overworld's lowest y, 0.5; the game
        // uses the player's respawn point or the world spawn.
        respawned.setPos(0.5, server.overworld().getMinY() + 4, 0.5);
        players.add(respawned);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, false));
        return respawned;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Launcher only. */
    public void add(ServerPlayer player) { players.add(player); }
    public void remove(ServerPlayer player) { players.remove(player); }
    public void op(UUID id) { ops.add(id); }
    public boolean isOp(UUID id) { return ops.contains(id); }
}
