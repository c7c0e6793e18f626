/*
 * Checks the mod's biome spawn modifier both through a running game and through its codec. With
 * the example primate species file in the game's config folder, the three jungle biomes each get
 * two creature spawn rows and plains gets none. The codec test parses one valid row and four
 * broken variants.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class PrimalSpawnBiomeModifierTest {
    @Test
    void withThePrimatesConfiguredTheModsDataFileGivesTheJungleBiomesTheirRows(@TempDir Path game) throws Exception {
        // The species file belongs in the game directory's config folder, not in the world.
        Files.copy(Path.of("docs/examples/primate-species.json"), Files.createDirectories(game.resolve("config/primalrealms")).resolve("primate-species.json"));
        Function<String, List<String>> console = Launcher.start(game, Files.createDirectories(game.resolve("saves/world")));
        for (String biome : List.of("minecraft:jungle", "minecraft:sparse_jungle", "minecraft:bamboo_jungle")) {
            // Each jungle biome gets capuchins at weight 8 in groups of 2 to 4 and gorillas at
            // weight 2 in groups of 1 to 2, in that order.
            assertEquals(List.of("[spawns] " + biome + " creature primalrealms:capuchin_monkey weight 8 count 2-4",
                    "[spawns] " + biome + " creature primalrealms:gorilla weight 2 count 1-2"), console.apply("spawns " + biome));
        }
        // Biomes outside the data file's list get no rows.
        assertEquals(List.of("[spawns] minecraft:plains none"), console.apply("spawns minecraft:plains"));
        console.apply("stop");
    }

    @Test
    void theCodecKeepsItsBounds() {
        String row = "{\"biomes\":[\"minecraft:plains\"],\"spawners\":[{\"type\":\"minecraft:cow\",\"weight\":5,\"minCount\":1,\"maxCount\":3}]}";
        assertTrue(PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(row)).isSuccess());
        // Refused: weight 0, minCount 0, maxCount 0, and minCount 2 above maxCount 1.
        for (String broken : List.of(row.replace("\"weight\":5", "\"weight\":0"), row.replace("\"minCount\":1", "\"minCount\":0"),
                row.replace("\"maxCount\":3", "\"maxCount\":0"), row.replace("\"minCount\":1,\"maxCount\":3", "\"minCount\":2,\"maxCount\":1"))) {
            assertTrue(PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(broken)).isError(), broken);
        }
    }
}
