package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.cosmetics.CosmeticPackets;
import com.mojang.authlib.GameProfile;
import com.raldelor.hub.HubFirstArrivalTracked;
import com.raldelor.hub.HubIntroPackets;
import com.raldelor.survival.SurvivalLifecycleBindingsTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

/** The hub intro and the cosmetic prompts. */
class ClientCosmeticsTest {
    @TempDir static Path dir;
    static Path world;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        world = dir.resolve("saves/world");
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        for (String name : List.of("dimension-modes", "habitat-operator", "survival"))
            Files.copy(Path.of("docs/examples", name + ".json"), Files.createDirectories(world.resolve("primalrealms")).resolve(name + ".json"));
        Files.copy(Path.of("docs/examples/primalrealms-hub.json"), Files.createDirectories(world.resolve("serverconfig")).resolve("primalrealms-hub.json"));
        game = Game.start(dir, world);
    }

    /** What SurvivalPlayerLoadMixin also gives every player: the first-arrival proof, for a player with no saved file. */
    static final class Arriving extends SurvivalLifecycleBindingsTest.Tracked implements HubFirstArrivalTracked {
        Arriving(MinecraftServer server, ServerLevel level, GameProfile profile) { super(server, level, profile); }

        @Override public boolean primalrealms$hasFirstArrivalProof(MinecraftServer server, UUID player) {
            return server == getServer() && player.equals(getUUID()) && primalrealms$verifiedFirstWorldJoin();
        }
    }

    static List<String> run(String... lines) {
        for (String line : lines) game.console(line);
        return Console.drain();
    }

    /** A first arrival (as the game proves it), with what its client sends the server. */
    static List<Object> arrive(String name) {
        return received(game.join(name, (level, profile) -> new Arriving(game.server(), level, profile)));
    }

    /** What the server receives from the player's client from now on. */
    static List<Object> received(ServerPlayer player) {
        List<Object> received = new CopyOnWriteArrayList<>();
        Connection server = player.connection.getConnection();
        PacketListener listener = server.getPacketListener();
        server.setListener(new PacketListener() {
            @Override public PacketFlow flow() { return listener.flow(); }
            @Override public void handle(Packet<?> packet) {
                if (packet instanceof ServerboundCustomPayloadPacket custom) received.add(custom.payload());
                listener.handle(packet);
            }
        });
        return received;
    }

    @Test
    void aFirstArrivalSeesTheHubIntroOnceThenChoosesItsFirstSkin() throws Exception {
        List<Object> sent = arrive("bea");
        List<String> intro = run("tick 5", "screen");
        assertTrue(intro.contains("[screen] com.raldelor.ui.HubArrivalScreen \"Welcome to Monkey Plaza\""), intro::toString);
        List<String> prompt = run("click Continue", "tick", "screen", "click Keep default Monkey", "tick", "screen");
        assertEquals(1, sent.stream().filter(HubIntroPackets.Shown.class::isInstance).count(), sent::toString);
        assertTrue(prompt.contains("[screen] com.raldelor.ui.FirstCosmeticScreen \"Choose your BlockMonkey\"") && prompt.getLast().equals("[screen] none"), prompt::toString);
        assertTrue(Files.readString(world.resolve("primalrealms/cosmetics.txt")).contains(game.player("bea").getUUID() + " default male"));
        game.leave(game.player("bea"));
    }

    @Test
    void aSkinChosenBeforeJoiningIsSentOnTheNextJoin() throws Exception {
        Minecraft.getInstance().thread().run(() -> ClientCosmetics.queue(WardrobeSettings.DEFAULT.withStyleId("canopy").withPresentation(WardrobeSettings.Presentation.GIRL)));
        Path pending = dir.resolve("config/primalrealms-pending-skin.txt");
        assertEquals("canopy female\n", Files.readString(pending));
        List<Object> sent = arrive("alex");
        run("tick 2");
        assertEquals(List.of(new CosmeticPackets.Select("canopy", "female")), sent.stream().filter(CosmeticPackets.Select.class::isInstance).toList());
        assertTrue(Files.readString(world.resolve("primalrealms/cosmetics.txt")).contains(game.player("alex").getUUID() + " canopy female"));
        assertFalse(Files.exists(pending));
        game.leave(game.player("alex"));
    }
}
