package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class EncounterTest {
    static final Path EXAMPLE = Path.of("docs/examples/encounters.json");

    @Test
    void configAcceptedAndRefused() throws IOException {
        String example = Files.readString(EXAMPLE);
        EncounterServerStartup.Config config = EncounterServerStartup.parse(example.getBytes());
        assertEquals(List.of("primalrealms", "plains_cow", 200), List.of(config.namespace(),
                config.encounters().getFirst().id(), config.encounters().getFirst().respawnTicks()));
        String entry = example.substring(example.indexOf("{\"id\""), example.lastIndexOf('}', example.lastIndexOf(']')) + 1);
        for (String refused : List.of(example.replace(entry, entry + ", " + entry), example.replace("200", "10"),
                example.replace("minecraft:cow", "cow"), example.replace(entry, ""), example.replace("\"revision\": 1", "\"revision\": 0"),
                example.replace("\"x\": 8", "\"x\": 8.5"), example.replace("\"x\": 8", "\"radius\": 2, \"x\": 8"))) {
            assertThrows(IOException.class, () -> EncounterServerStartup.parse(refused.getBytes()), refused);
        }
    }

    @Test
    void creditedMobsSpawnAndRespawnAndTheGuardRefusesEveryOtherJoin(@TempDir Path dir) throws Exception {
        Path world = QuietNaturalSpawnTest.world(dir);
        Files.copy(EXAMPLE, world.resolve("primalrealms/encounters.json"));
        Game game = Game.start(dir, world);
        QuietNaturalSpawnTest.Habitat habitat = QuietNaturalSpawnTest.habitat(game);
        MinecraftServer server = game.server();
        ServerLevel overworld = server.overworld();
        EncounterGuardBindings guards = new EncounterGuardBindings(server);
        EncounterServerController controller = server.thread().call(() -> SanctuaryTest.call(() -> {
            EncounterServerStartup startup = EncounterServerStartup.prepare(new ServerAboutToStartEvent(server)).orElseThrow();
            guards.register();
            startup.bindJoinGuard(guards);
            startup.reconcile(new ServerStartedEvent(server));
            EncounterServerController started = new EncounterServerController(server, startup.config(), habitat.runtime(),
                    habitat.catalog(), startup.files(), (owner, self) -> startup.reconciled(), startup.verifiedHistory());
            started.bindJoinGuard(startup, guards);
            started.start(new ServerStartedEvent(server));
            return started;
        }));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, controller::tick);
        UUID first = EncounterServerStartup.credited("primalrealms:plains_cow", 1);
        game.tick(1);
        assertNotNull(server.thread().call(() -> overworld.getEntity(first)));
        game.console("kill " + first);
        Mob copy = new Mob(EntityType.COW, overworld);
        copy.setUUID(first);
        assertFalse(server.thread().call(() -> overworld.addFreshEntity(copy)));
        assertEquals(new EncounterGuardBindings.JoinAttempt(first, false, false, true), guards.firstJoinAttempt());
        game.tick(201);
        UUID second = EncounterServerStartup.credited("primalrealms:plains_cow", 2);
        assertNotNull(server.thread().call(() -> overworld.getEntity(second)));
        assertEquals("running", controller.status());
        assertEquals(List.of("primalrealms:plains_cow 1 " + first, "primalrealms:plains_cow 2 " + second),
                Files.readAllLines(world.resolve("primalrealms/encounter-history.log")));
        server.thread().run(controller::close);
        assertNull(server.thread().call(() -> overworld.getEntity(second)));
        guards.close();
        game.stop();
    }
}
