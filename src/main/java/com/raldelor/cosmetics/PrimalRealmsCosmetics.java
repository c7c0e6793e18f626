package com.raldelor.cosmetics;

import com.raldelor.storage.DirectoryDurability;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server side of the wardrobe: keeps each player's BlockMonkey choice for the world in
 * <world>/primalrealms/cosmetics.txt (one "uuid style presentation" line per player) and tells
 * every client that has the cosmetic channel. The UI binds its own Sync handler on the client.
 */
@Mod("primalrealms_cosmetics")
public final class PrimalRealmsCosmetics {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrimalRealmsCosmetics.class);
    /** One change per player in 200 ticks (10 s); the client resends a rate-limited choice once, 11 s later. */
    static final int CHANGE_TICKS = 200;
    private final Map<UUID, CosmeticChoice> choices = new LinkedHashMap<>();
    private final Map<UUID, Integer> changedAt = new HashMap<>();
    private MinecraftServer server;

    public PrimalRealmsCosmetics(IEventBus modBus) {
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
            PayloadRegistrar registrar = event.registrar("cosmetics-1").optional().executesOn(HandlerThread.MAIN);
            registrar.playToClient(CosmeticPackets.Sync.TYPE, CosmeticPackets.Sync.CODEC);
            registrar.playToServer(CosmeticPackets.Select.TYPE, CosmeticPackets.Select.CODEC, (select, context) -> {
                if (context.player() instanceof ServerPlayer player) select(player, select);
            });
        });
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> load(event.getServer()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> joined((ServerPlayer) event.getEntity()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> left((ServerPlayer) event.getEntity()));
    }

    private Path file() { return server.getWorldPath(LevelResource.ROOT).resolve("primalrealms").resolve("cosmetics.txt"); }

    private void load(MinecraftServer started) {
        server = started;
        choices.clear();
        changedAt.clear();
        if (!Files.exists(file())) return;
        try {
            for (String line : Files.readAllLines(file(), StandardCharsets.UTF_8)) {
                String[] fields = line.split(" ", 3);
                choices.put(UUID.fromString(fields[0]), CosmeticChoice.parse(fields[1], fields[2]).orElseThrow());
            }
        } catch (IOException | RuntimeException failure) {
            throw new IllegalStateException("Unreadable cosmetic choices " + file(), failure);
        }
    }

    /** The joiner learns its own choice (NEW when it has none) and the others'; the others learn its. */
    private void joined(ServerPlayer player) {
        CosmeticChoice own = choices.get(player.getUUID());
        send(player, player.getUUID(), own, own == null ? "NEW" : "SYNC");
        for (ServerPlayer other : others(player)) {
            if (choices.containsKey(other.getUUID())) send(player, other.getUUID(), choices.get(other.getUUID()), "SYNC");
            if (own != null) send(other, player.getUUID(), own, "SYNC");
        }
    }

    /** An empty style makes the clients drop the leaver, so their bounded maps keep room for later players. */
    private void left(ServerPlayer player) {
        changedAt.remove(player.getUUID());
        if (choices.containsKey(player.getUUID())) for (ServerPlayer other : others(player)) send(other, player.getUUID(), null, "SYNC");
    }

    /** The chooser is answered with its choice as it now stands; an accepted change goes to everyone else as SYNC. */
    private void select(ServerPlayer player, CosmeticPackets.Select select) {
        UUID id = player.getUUID();
        Optional<CosmeticChoice> wanted = CosmeticChoice.parse(select.style(), select.presentation());
        Integer last = changedAt.get(id);
        String status = wanted.isEmpty() ? "INVALID" : last != null && server.getTickCount() - last < CHANGE_TICKS ? "RATE_LIMITED" : "ACCEPTED";
        if (status.equals("ACCEPTED")) {
            Map<UUID, CosmeticChoice> next = new LinkedHashMap<>(choices);
            next.put(id, wanted.get());
            try {
                save(next);
            } catch (IOException failure) {
                // Left unconfirmed: the client keeps the choice pending and sends it again on its next connection.
                LOGGER.error("Cosmetic choice of {} not saved", id, failure);
                return;
            }
            choices.put(id, wanted.get());
            changedAt.put(id, server.getTickCount());
            for (ServerPlayer other : others(player)) send(other, id, wanted.get(), "SYNC");
        }
        send(player, id, choices.get(id), status);
    }

    /** Writes a new file beside the old one, forced, then renames it over it. */
    private void save(Map<UUID, CosmeticChoice> next) throws IOException {
        Path file = file(), written = file.resolveSibling("cosmetics.txt.tmp");
        Files.createDirectories(file.getParent());
        StringBuilder text = new StringBuilder();
        next.forEach((id, choice) -> text.append(id).append(' ').append(choice.style()).append(' ').append(choice.presentation().wire()).append('\n'));
        Files.writeString(written, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE, StandardOpenOption.SYNC);
        Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        DirectoryDurability.force(file.getParent());
    }

    private List<ServerPlayer> others(ServerPlayer player) {
        return server.getPlayerList().getPlayers().stream().filter(other -> !other.getUUID().equals(player.getUUID())).toList();
    }

    private static void send(ServerPlayer to, UUID player, CosmeticChoice choice, String status) {
        if (to.connection != null && to.connection.hasChannel(CosmeticPackets.Sync.TYPE))
            PacketDistributor.sendToPlayer(to, new CosmeticPackets.Sync(player, choice == null ? "" : choice.style(),
                    choice == null ? "" : choice.presentation().wire(), status));
    }
}
