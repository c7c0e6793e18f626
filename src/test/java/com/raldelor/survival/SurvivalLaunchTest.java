package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Survival as the launcher runs it (mixins applied): game modes pause it, and only a lit heat source keeps the cold off. */
class SurvivalLaunchTest {
    @Test
    void creativeHoldsTheColdHarmlessAndOnlyALitFurnaceKeepsItOff(@TempDir Path game) throws Exception {
        Path world = Files.createDirectories(game.resolve("saves/world/primalrealms")).getParent();
        Files.copy(Path.of("docs/examples/dimension-modes.json"), world.resolve("primalrealms/dimension-modes.json"));
        Files.writeString(world.resolve("primalrealms/survival.json"), SurvivalLifecycleBindingsTest.CONFIG);
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        Function<String, List<String>> console = Launcher.start(game, world);
        Function<String[], List<String>> run = lines -> Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
        // Plains is below the cold threshold, and an unlit furnace beside the player doesn't help.
        List<String> cold = run.apply(new String[] {"join alex", "/setblock 1 -60 0 minecraft:furnace", "tick 40"});
        assertTrue(cold.contains("[actionbar] Water 60% | Cold 80% | Freezing!"), cold::toString);
        // In creative, water and strain hold, and the cold (which hurts from tick 25 in survival) does no harm.
        List<String> creative = run.apply(new String[] {"/gamemode creative", "tick 80", "status"});
        assertEquals(List.of("[chat] Set alex's game mode to creative", "[actionbar] Water 60% | Cold 80% | Freezing!", "[actionbar] Water 60% | Cold 80% | Freezing!",
                "[status] alex health 20.0 at 0, -60, 0 in minecraft:overworld, items [1 minecraft:potion[potion minecraft:water]], creative"), creative);
        // Back in survival, a lit furnace keeps the cold off and the strain recovers 5 a tick.
        assertTrue(run.apply(new String[] {"/gamemode survival", "/setblock 1 -60 0 minecraft:furnace[lit=true]", "tick 40"}).contains("[actionbar] Water 20% | Strain 0% | Thirsty!"));
        // The local client sees the starter bottle in hand too, so using the water below is left to vanilla.
        assertTrue(run.apply(new String[] {"/setblock 0 -61 0 minecraft:water", "look 90", "use"}).contains("[use] left to vanilla, arm swings"));
    }
}
