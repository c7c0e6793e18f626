/*
 * Covers the encounter feature at three levels: parsing the example encounters file, holding
 * server start when an encounter names an unknown entity, and running the example in a game. In
 * the game, EncounterServerStartup.credited gives the expected UUID of each numbered spawn, so the
 * test can look the mob up after ticks. The guard refuses a new entity that reuses a credited
 * UUID. Every credited spawn is logged to encounter-history.log in the world.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;
import standin.Launcher;

class EncounterTest {
    static final Path EXAMPLE = Path.of("docs/examples/encounters.json");

    @Test
    void configAcceptedAndRefused() throws IOException {
        String example = Files.readString(EXAMPLE);
        EncounterServerStartup.Config config = EncounterServerStartup.parse(example.getBytes());
        // The example has namespace primalrealms and one encounter, plains_cow, which respawns
        // after 200 ticks.
        assertEquals(List.of("primalrealms", "plains_cow", 200), List.of(config.namespace(),
                config.encounters().getFirst().id(), config.encounters().getFirst().respawnTicks()));
        // Cuts out the single encounter object, from its opening {"id" to the last closing brace
        // before the final ].
        String entry = example.substring(example.indexOf("{\"id\""), example.lastIndexOf('}', example.lastIndexOf(']')) + 1);
        // Refused: the entry twice, respawn 10 instead of 200, an entity id without namespace, no
        // entries, revision 0, a fractional x, and an unknown radius field.
        for (String refused : List.of(example.replace(entry, entry + ", " + entry), example.replace("200", "10"),
                example.replace("minecraft:cow", "cow"), example.replace(entry, ""), example.replace("\"revision\": 1", "\"revision\": 0"),
                example.replace("\"x\": 8", "\"x\": 8.5"), example.replace("\"x\": 8", "\"radius\": 2, \"x\": 8"))) {
            assertThrows(IOException.class, () -> EncounterServerStartup.parse(refused.getBytes()), refused);
        }
    }

    @Test
    void anUnknownEntityAddsNoSpawnRowAndHoldsAnEncounterStart(@TempDir Path dir) throws Exception {
        // Without the primate species the mod's biome modifier names unknown types, which the registry answers as minecraft:pig.
        Function<String, List<String>> console = Launcher.start(dir, Files.createDirectories(dir.resolve("saves/bare")));
        // In a world with no primate species file, the jungle gets no spawn rows.
        assertEquals(List.of("[spawns] minecraft:jungle none"), console.apply("spawns minecraft:jungle"));
        console.apply("stop");
        Path world = QuietNaturalSpawnTest.world(dir);
        // The example with the cow changed to an entity id the registry does not know.
        Files.writeString(world.resolve("primalrealms/encounters.json"), Files.readString(EXAMPLE).replace("minecraft:cow", "minecraft:unicorn"));
        String held = assertThrows(IOException.class, () -> Launcher.start(dir, world)).getMessage();
        // Only the end of the message is checked, and it names the encounter that held the start.
        assertTrue(held.endsWith("Encounter plains_cow needs a loaded dimension and a registered entity"), held);
    }

    @Test
    void creditedMobsSpawnAndRespawnAndTheGuardRefusesEveryOtherJoin(@TempDir Path dir) throws Exception {
        Path world = QuietNaturalSpawnTest.world(dir);
        Files.copy(EXAMPLE, world.resolve("primalrealms/encounters.json"));
        Game game = Game.start(dir, world);
        MinecraftServer server = game.server();
        ServerLevel overworld = server.overworld();
        // The UUID the first plains_cow spawn is expected to get.
        UUID first = EncounterServerStartup.credited("primalrealms:plains_cow", 1);
        // One tick is enough for the first spawn to appear in the overworld.
        game.tick(1);
        assertNotNull(server.thread().call(() -> overworld.getEntity(first)));
        game.console("kill " + first);
        Mob copy = new Mob(EntityType.COW, overworld);
        copy.setUUID(first);
        // After the kill, a new cow carrying the same UUID is refused by addFreshEntity.
        assertFalse(server.thread().call(() -> overworld.addFreshEntity(copy)));
        // 201 ticks passes the 200-tick respawn time, so the second spawn appears.
        game.tick(201);
        UUID second = EncounterServerStartup.credited("primalrealms:plains_cow", 2);
        assertNotNull(server.thread().call(() -> overworld.getEntity(second)));
        assertEquals(List.of("primalrealms:plains_cow 1 " + first, "primalrealms:plains_cow 2 " + second),
                Files.readAllLines(world.resolve("primalrealms/encounter-history.log")));
        game.stop();
        // After stop, the second mob is no longer in the overworld.
        assertNull(overworld.getEntity(second));
    }
}
