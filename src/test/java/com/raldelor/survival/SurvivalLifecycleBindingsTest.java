package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class SurvivalLifecycleBindingsTest {
    static Function<String, List<String>> console;

    static final String CONFIG = """
            {"schema": 1, "worldBinding": "world", "hydrationCapacity": 100, "strainCapacity": 100, "maxExposurePerTick": 10,
             "maximumClockGap": 20, "initialHydration": 100, "initialStrain": 0, "waterRecovery": 30,
             "exposure": {"PVE": %1$s, "PVP": %1$s, "TRAINER": %1$s},
             "health": {"hydrationAtOrBelow": 10, "coldAtOrBelow": -50, "heatAtOrAbove": 50, "graceTicks": 0,
               "enabled": {"PVE": true, "PVP": true, "TRAINER": true}},
             "thermalRecovery": {"PVE": 5, "PVP": 5, "TRAINER": 5}}
            """.formatted("""
            {"revision": 1, "coldThreshold": 0.85, "heatThreshold": 0.9, "coldWeight": 40, "heatWeight": 40,
             "lavaHeatExposure": 10, "fireHeatExposure": 8, "waterColdExposure": 5, "rainColdExposure": 3}""");

    static List<String> run(String... lines) {
        return Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).toList();
    }

    @Test
    void aPlayerThirstsFreezesDrinksDiesAndPausesInTheHub(@TempDir Path game) throws Exception {
        console = Launcher.start(game, Files.createDirectories(game.resolve("off/world")));
        assertTrue(run("join alex", "tick 40").stream().noneMatch(line -> line.startsWith("[actionbar]")));
        run("stop");

        Path world = Files.createDirectories(game.resolve("saves/world"));
        Files.createDirectories(world.resolve("dimensions/primalrealms/hub"));
        Files.createDirectories(world.resolve("dimensions/minecraft/the_nether"));
        Files.copy(Path.of("docs/examples/dimension-modes.json"), Files.createDirectories(world.resolve("primalrealms")).resolve("dimension-modes.json"));
        Files.writeString(world.resolve("primalrealms/survival.json"), CONFIG);
        console = Launcher.start(game, world);
        // Plains (0.8) is below the cold threshold: strain -2 a tick, water -1.
        List<String> joined = run("join alex", "status", "tick 40");
        assertTrue(joined.stream().anyMatch(line -> line.startsWith("[chat] Survival help:")), joined::toString);
        assertTrue(joined.stream().anyMatch(line -> line.startsWith("[status] alex health 20.0") && line.contains("potion minecraft:water")), joined::toString);
        assertTrue(joined.contains("[actionbar] Water 60% | Cold 80% | Freezing!"), joined::toString);
        // Cold hurts from tick 25 (strain -50), once every 40 ticks.
        assertTrue(run("tick 30", "status").contains("[status] alex health 19.0 at 0, -60, 0 in minecraft:overworld, items [1 minecraft:potion[potion minecraft:water]]"));
        // The bottle brings the water from 30 back to 60; a lit campfire beside a dry player cancels the cold and lets the strain recover 5 a tick.
        assertTrue(run("drink", "/setblock 1 -60 0 minecraft:campfire", "tick 10").contains("[actionbar] Water 50% | Cold 50% | Freezing!"));
        // Drinking from water by hand adds half a bottle: 65, 25 forty ticks later.
        assertTrue(run("hold", "/setblock 0 -61 0 minecraft:water", "look 90", "use").contains("[use] taken by a mod"));
        List<String> drunk = run("tick 40");
        assertTrue(drunk.stream().anyMatch(line -> line.startsWith("[actionbar] Water 25%")), drunk::toString);
        List<String> died = run("/kill", "respawn", "tick 40");
        assertTrue(died.contains("[chat] death.attack.genericKill alex"), died::toString);
        // Death reset the realm to 100 water and no strain; the campfire still keeps the cold off.
        assertTrue(died.contains("[actionbar] Water 60% | Strain 0%"), died::toString);
        // The hub pauses it all: after forty ticks there and forty back in the overworld the water is at 21, not gone.
        assertTrue(run("tp 0.5 -60 0.5 primalrealms:hub", "tick 40").stream().noneMatch(line -> line.startsWith("[actionbar]")));
        List<String> back = run("tp 0.5 -60 0.5 minecraft:overworld", "tick 40");
        assertTrue(back.contains("[actionbar] Water 21% | Strain 0% | Thirsty!"), back::toString);
        run("stop");

        Path held = Files.createDirectories(game.resolve("held/world/primalrealms"));
        Files.writeString(held.resolve("survival.json"), CONFIG);
        assertTrue(assertThrows(IOException.class, () -> Launcher.start(game, held.getParent())).getMessage().contains("survival configuration/lifecycle held"));
    }
}
