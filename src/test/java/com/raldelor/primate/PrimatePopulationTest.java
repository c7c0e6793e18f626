/*
 * Launches the game with the example species file in the config folder, the example world files
 * and the Packs runnable, then runs one scenario through console commands. spawned asserts that a
 * spawn was added and returns the last word of its output, which later commands use to name that
 * entity. The scenario checks registration, rendering, habitat refusal, the group, region and
 * dimension limits, breeding under a cooldown, and interaction rights tied to the selected data
 * packs.
 */
package com.raldelor.primate;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.arguments.StringArgumentType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import net.minecraft.commands.Commands;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The primates the mod binds from the example species file, over the stand-in server with the example world files. */
class PrimatePopulationTest {
    static Function<String, List<String>> console;
    @TempDir static Path dir;

    @BeforeAll
    static void start() throws Exception {
        Files.copy(Path.of("docs/examples/primate-species.json"), Files.createDirectories(dir.resolve("config/primalrealms")).resolve("primate-species.json"));
        Path world = Files.createDirectories(dir.toRealPath().resolve("saves/world/primalrealms")).getParent();
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "survival.json", "primate-population.json", "primate-interactions.json"))
            Files.copy(Path.of("docs/examples", name), world.resolve("primalrealms").resolve(name));
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        console = Launcher.start(dir, world, Packs.class.getName());
    }

    static String run(String line) {
        // Output lines are joined with newlines, so one contains, startsWith or endsWith check
        // covers the whole reply.
        return String.join("\n", console.apply(line));
    }

    static String spawned(String line) {
        String shown = run(line);
        assertTrue(shown.contains(" added "), shown);
        return shown.substring(shown.lastIndexOf(' ') + 1);
    }

    @Test
    void habitatCapsAndGroupLimitsDecideNaturalAddsAndBirths() throws Exception {
        run("join alex");
        assertEquals("[registry minecraft:entity_type] primalrealms:capuchin_monkey\n[registry minecraft:entity_type] primalrealms:gorilla",
                run("registry entity_type primalrealms"));
        assertEquals("[renderer] primalrealms:gorilla Renderer shadow 0.8 texture primalrealms:textures/entity/gorilla.png", run("renderer primalrealms:gorilla"));
        // x 10 is refused while x -10 and x -12 are added.
        assertTrue(run("spawn primalrealms:gorilla 10 -60 10").contains("refused"), "plains hold no friendly habitat");
        String first = spawned("spawn primalrealms:gorilla -10 -60 10"), second = spawned("spawn primalrealms:gorilla -12 -60 10");
        run("spawn primalrealms:gorilla 0 -60 0 command minecraft:the_nether");
        assertTrue(run("entities minecraft:the_nether").endsWith("health 60.0/60.0"));
        assertTrue(run("interact " + first + " minecraft:melon_slice").endsWith("SUCCESS"));
        run("interact " + second + " minecraft:melon_slice");
        // Breeding the two fed gorillas adds a baby, so this group reaches three.
        assertTrue(run("breed " + first + " " + second).startsWith("[breed] born "));
        assertTrue(run("spawn primalrealms:gorilla -14 -60 10").contains("refused"), "group of three");
        String capuchin = spawned("spawn primalrealms:capuchin_monkey -14 -60 10");
        assertTrue(run("spawn primalrealms:capuchin_monkey -20 -60 10").contains("refused"), "four in the region");
        String third = spawned("spawn primalrealms:capuchin_monkey -600 -60 10"), fourth = spawned("spawn primalrealms:capuchin_monkey -602 -60 10");
        // The two gorillas, the baby, the capuchin, third and fourth make six in the overworld,
        // the cap in the population example, with the nether gorilla in another dimension, so a
        // seventh is refused even far from the others.
        assertTrue(run("spawn primalrealms:capuchin_monkey -900 -60 600").contains("refused"), "seven in the dimension");
        run("interact " + third + " minecraft:sweet_berries");
        run("interact " + fourth + " minecraft:sweet_berries");
        // A birth would make a seventh, so the pair produces no baby.
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertTrue(run("entities").contains(third + " at -600, -60, 10 health 12.0/12.0 in love"), "held in the cooldown");
        // 1200 ticks matches the example's birthCooldownTicks.
        run("tick 1200");
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertFalse(run("entities").contains("in love"), "denied over the dimension cap");
        // Selecting vanilla plus claims makes the capuchin interaction fail until vanilla alone is
        // selected again.
        run("/packs claims");
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("FAIL"), "stale rights");
        run("/packs vanilla");
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("SUCCESS"));
    }

    /** The test's own /packs <pack>: the server's data packs become vanilla and that pack (vanilla alone for vanilla), as /datapack would make them. */
    public static final class Packs implements Runnable {
        /**
         * Adds a listener that registers /packs with one word argument whenever commands are
         * registered; the command replaces the selected packs and returns 1.
         */
        @Override public void run() {
            NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> event.getDispatcher().register(Commands.literal("packs")
                    .then(Commands.argument("pack", StringArgumentType.word()).executes(context -> {
                        String pack = StringArgumentType.getString(context, "pack");
                        // The pack vanilla yields vanilla alone, so the list never holds it twice.
                        context.getSource().getServer().getPackRepository().setSelected(pack.equals("vanilla") ? List.of(pack) : List.of("vanilla", pack));
                        return 1;
                    }))));
        }
    }
}
