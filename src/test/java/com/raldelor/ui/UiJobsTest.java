package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.PveTravel;
import com.raldelor.hub.pve.PveTravelPackets;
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
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

/** The UI's client jobs. */
class UiJobsTest {
    static final String HUD = "file/PrimalRealms-v102-SmoothHUD.zip";
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"" + HUD + "\",\"mod_resources\"]\n");
        Files.createFile(Files.createDirectories(dir.resolve("resourcepacks")).resolve(HUD.substring(5)));
        Path world = Files.createDirectories(dir.resolve("saves/world/dimensions/primalrealms/hub")).getParent().getParent().getParent();
        game = Game.start(dir, world);
    }

    static List<String> run(String... lines) {
        for (String line : lines) game.console(line);
        return Console.drain();
    }

    @Test
    void theManagedHudPackIsMovedAboveTheModResources() throws Exception {
        run("tick");
        assertEquals(List.of("vanilla", "mod_resources", HUD), List.copyOf(Minecraft.getInstance().getResourcePackRepository().getSelectedIds()));
        assertEquals("resourcePacks:[\"vanilla\",\"mod_resources\",\"" + HUD + "\"]", Files.readAllLines(dir.resolve("options.txt")).getFirst());
    }

    @Test
    void aPveOfferOpensTheTravelScreenWhoseChoiceGoesToTheServer() {
        ServerPlayer alex = game.join("alex");
        List<Object> received = received(alex);
        run("tp 0.5 -60 3.5 primalrealms:hub", "tick", "key escape"); // Escape closes the first-join cosmetic prompt
        UUID token = UUID.randomUUID();
        send(alex, new PveTravelPackets.Offer(alex.getUUID(), token, "primalrealms:hub", 0, -60, 2, 600, 200, 4.5, false));
        List<String> offered = run("screen", "click New adventure", "screen");
        assertTrue(offered.containsAll(List.of("[widget] My PvE home (inactive)", "[widget] New adventure", "[widget] Stay in Hub",
                "[text] Choose New adventure. Save a home later with /primalrealms sethome.", "[text] Checking your destination...")), offered::toString);
        // The hub's client effects ask for their context on every tick; only the travel choice counts here.
        assertEquals(List.of(new PveTravelPackets.Select(token, PveTravel.Choice.RANDOM)), received.stream().filter(PveTravelPackets.Select.class::isInstance).toList());
        send(alex, new PveTravelPackets.Result(token, PveTravel.Status.LOADING));
        assertTrue(run("screen").contains("[text] Preparing a safe PvE destination..."));
        send(alex, new PveTravelPackets.Result(token, PveTravel.Status.MOVED));
        assertEquals(List.of("[screen] none"), run("screen"));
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

    /** What the PvE runtime sends after a gate click (it can't run here: its landing review pins the modpack's mods). */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        game.server().thread().run(() -> PacketDistributor.sendToPlayer(player, payload));
        game.settle();
    }
}
