/*
 * Checks the habitat guidance that /primalrealms habitat gives in a running world, and how a
 * /reload that changes a biome tag the habitats use puts that guidance on hold. guide sends each
 * command through the console and keeps only the "Primal Realms |" chat lines. The server stays up
 * through both reloads and is stopped at the end.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class HabitatRuntimeTest {
    static List<String> guide(Function<String, List<String>> console, String... lines) {
        // Only the habitat guide lines are kept, in command order.
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).filter(line -> line.startsWith("[chat] Primal Realms |")).toList();
    }

    @Test
    void publishedAtStartItAnswersWherePlayersStandAndHoldsWhenAReloadChangesATagItUses(@TempDir Path dir) throws Exception {
        Path world = QuietNaturalSpawnTest.world(dir);
        Function<String, List<String>> console = Launcher.start(dir, world);
        // The expected guide line at the jungle spot, listing the friendly species there.
        List<String> jungle = List.of("[chat] Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla");
        // At the join position the biome is plains, and its habitat is quiet.
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:plains | quiet"), guide(console, "join alex", "/primalrealms habitat"));
        // At x -4.5 the biome is jungle.
        assertEquals(jungle, guide(console, "tp -4.5 -60 0.5", "/primalrealms habitat"));
        // In the nether the realm is PvP, and no habitat covers that spot.
        assertEquals(List.of("[chat] Primal Realms | PvP realm | biome minecraft:plains | no habitat here"),
                guide(console, "tp 0.5 -60 0.5 minecraft:the_nether", "/primalrealms habitat"));

        // A world data pack's tag over the built-in one: a reload that leaves #minecraft:is_jungle as it was changes
        // nothing; one that changes it holds the habitat.
        Path tags = Files.createDirectories(world.resolve("datapacks/jungle/data/minecraft/tags/worldgen/biome"));
        Files.writeString(tags.resolve("is_jungle.json"), "{\"values\": [\"minecraft:jungle\"]}");
        // A tag file that only lists jungle adds to the built-in tag without changing its members,
        // so the guide answer stays the same.
        assertEquals(jungle, guide(console, "/reload", "tp -4.5 -60 0.5 minecraft:overworld", "/primalrealms habitat"));
        // With replace true the built-in members are dropped and the tag shrinks to jungle alone,
        // so after this /reload guidance is unavailable.
        Files.writeString(tags.resolve("is_jungle.json"), "{\"replace\": true, \"values\": [\"minecraft:jungle\"]}");
        assertEquals(List.of("[chat] Primal Realms | Habitat guidance is unavailable right now; try again shortly."), guide(console, "/reload", "/primalrealms habitat"));
        console.apply("stop");
    }
}
