package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.survival.SurvivalLifecycleBindingsTest;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class HabitatRuntimeTest {
    static List<String> guide(Game game, String... lines) {
        for (String line : lines) game.console(line);
        game.console("/primalrealms habitat");
        return Console.drain().stream().filter(line -> line.startsWith("[chat] Primal Realms |")).toList();
    }

    @Test
    void publishedAtStartItAnswersWherePlayersStandAndHoldsOnCatalogDrift(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir, QuietNaturalSpawnTest.world(dir));
        MinecraftServer server = game.server();
        game.join("alex", (level, profile) -> new SurvivalLifecycleBindingsTest.Tracked(server, level, profile));
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:plains | quiet"), guide(game));
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla"),
                guide(game, "tp -4.5 -60 0.5"));
        assertEquals(List.of("[chat] Primal Realms | PvP realm | biome minecraft:plains | no habitat here"), guide(game, "tp 0.5 -60 0.5 minecraft:the_nether"));

        // A tag reload that leaves the tracked tags alone changes nothing; one that changes them holds.
        server.thread().run(() -> NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad()));
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla"),
                guide(game, "tp -4.5 -60 0.5 minecraft:overworld"));
        Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
        server.thread().run(() -> {
            biomes.bindTags(Map.of(TagKey.create(Registries.BIOME, Identifier.parse("minecraft:is_jungle")),
                    List.<Holder<Biome>>of(biomes.get(Biomes.JUNGLE).orElseThrow())));
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad());
        });
        assertEquals(List.of("[chat] Primal Realms | Habitat guidance is unavailable right now; try again shortly."), guide(game));
        game.stop();
    }
}
