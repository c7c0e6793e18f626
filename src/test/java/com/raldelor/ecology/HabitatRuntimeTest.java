package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class HabitatRuntimeTest {
    static Function<String, List<String>> console;

    static List<String> guide(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).filter(line -> line.startsWith("[chat] Primal Realms |")).toList();
    }

    @Test
    void publishedAtStartItAnswersWherePlayersStandAndHoldsOnCatalogDrift(@TempDir Path dir) throws Exception {
        console = Launcher.start(dir, QuietNaturalSpawnTest.world(dir), Tags.class.getName());
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:plains | quiet"), guide("join alex", "/primalrealms habitat"));
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla"),
                guide("tp -4.5 -60 0.5", "/primalrealms habitat"));
        assertEquals(List.of("[chat] Primal Realms | PvP realm | biome minecraft:plains | no habitat here"), guide("tp 0.5 -60 0.5 minecraft:the_nether", "/primalrealms habitat"));

        // A tag reload that leaves the tracked tags alone changes nothing; one that changes them holds.
        assertEquals(List.of("[chat] Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla"),
                guide("/tags", "tp -4.5 -60 0.5 minecraft:overworld", "/primalrealms habitat"));
        assertEquals(List.of("[chat] Primal Realms | Habitat guidance is unavailable right now; try again shortly."), guide("/tags narrow", "/primalrealms habitat"));
    }

    /** The test's own /tags: a data reload's tag update, with #minecraft:is_jungle narrowed to the jungle biome alone by /tags narrow. */
    public static final class Tags implements Runnable {
        @Override public void run() {
            NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher().register(Commands.literal("tags").executes(context -> reload(null))
                    .then(Commands.literal("narrow").executes(context -> reload(context.getSource().getServer().registryAccess().lookupOrThrow(Registries.BIOME))))));
        }

        static int reload(Registry<Biome> narrowed) {
            if (narrowed != null) narrowed.bindTags(Map.of(TagKey.create(Registries.BIOME, Identifier.parse("minecraft:is_jungle")),
                    List.<Holder<Biome>>of(narrowed.get(Biomes.JUNGLE).orElseThrow())));
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad());
            return 1;
        }
    }
}
