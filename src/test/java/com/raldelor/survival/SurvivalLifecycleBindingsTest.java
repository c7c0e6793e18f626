package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.persistence.FirstPlayerAbsenceDetector;
import com.raldelor.survival.persistence.SurvivalAttachments;
import com.raldelor.survival.persistence.SurvivalDiskLoadTracked;
import com.raldelor.survival.persistence.SurvivalPlayerLoadState;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

public class SurvivalLifecycleBindingsTest {
    /** What SurvivalPlayerLoadMixin gives every player in the game, for a player with no saved file. */
    public static class Tracked extends ServerPlayer implements SurvivalDiskLoadTracked {
        private final SurvivalPlayerLoadState load = new SurvivalPlayerLoadState();

        public Tracked(MinecraftServer server, ServerLevel level, GameProfile profile) { super(server, level, profile); }

        @Override public void primalrealms$observePlayerFiles(Path directory, String uuid) {
            try {
                assertTrue(FirstPlayerAbsenceDetector.detect(directory, getUUID()).isAbsent());
            } catch (IOException failure) {
                throw new IllegalStateException(failure);
            }
            load.begin(false);
            load.complete(getUUID());
        }

        @Override public boolean primalrealms$verifiedFirstWorldJoin() { return load.snapshot().status() == SurvivalPlayerLoadState.Status.COMPLETE_ABSENT; }
        @Override public SurvivalPlayerLoadState.Snapshot primalrealms$survivalLoadSnapshot() { return load.snapshot(); }
    }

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

    static List<String> run(Game game, String... lines) {
        for (String line : lines) game.console(line);
        return Console.drain();
    }

    static int hydration(Game game) {
        ServerPlayer alex = game.player("alex");
        return game.server().thread().call(() -> alex.getData(SurvivalAttachments.SURVIVAL_RECORD).verifiedEnvelope()
                .data().realmStates().get(EcologyPolicy.Mode.PVE).hydration());
    }

    @Test
    void aPlayerThirstsFreezesDrinksDiesAndPausesInTheHub(@TempDir Path game) throws Exception {
        Game off = Game.start(game, Files.createDirectories(game.resolve("off/world")));
        assertTrue(run(off, "join alex", "tick 40").stream().noneMatch(line -> line.startsWith("[actionbar]")));
        off.stop();

        Path world = Files.createDirectories(game.resolve("saves/world"));
        Files.createDirectories(world.resolve("dimensions/primalrealms/hub"));
        Files.createDirectories(world.resolve("dimensions/minecraft/the_nether"));
        Files.copy(Path.of("docs/examples/dimension-modes.json"), Files.createDirectories(world.resolve("primalrealms")).resolve("dimension-modes.json"));
        Files.writeString(world.resolve("primalrealms/survival.json"), CONFIG);
        Game on = Game.start(game, world);
        Console.drain();
        on.join("alex", (level, profile) -> new Tracked(on.server(), level, profile));
        // Plains (0.8) is below the cold threshold: strain -2 a tick, water -1.
        List<String> joined = run(on, "status", "tick 40");
        assertTrue(joined.stream().anyMatch(line -> line.startsWith("[chat] Survival help:")), joined::toString);
        assertTrue(joined.stream().anyMatch(line -> line.startsWith("[status] alex health 20.0") && line.contains("potion minecraft:water")), joined::toString);
        assertTrue(joined.contains("[actionbar] Water 60% | Cold 80% | Freezing!"), joined::toString);
        // Cold hurts from tick 25 (strain -50), once every 40 ticks.
        assertTrue(run(on, "tick 30", "status").contains("[status] alex health 19.0 at 0, -60, 0 in minecraft:overworld, items [1 minecraft:potion[potion minecraft:water]]"));
        run(on, "drink");
        assertEquals(60, hydration(on));
        // A lit campfire beside a dry player cancels the cold and lets the strain recover 5 a tick.
        assertTrue(run(on, "/setblock 1 -60 0 minecraft:campfire", "tick 10").contains("[actionbar] Water 50% | Cold 50% | Freezing!"));
        assertTrue(run(on, "hold", "/setblock 0 -61 0 minecraft:water", "look 90", "use").contains("[use] taken by a mod"));
        assertEquals(65, hydration(on));
        List<String> died = run(on, "/kill", "respawn", "tick 40");
        assertTrue(died.contains("[chat] death.attack.genericKill alex"), died::toString);
        // Death reset the realm to 100 water and no strain; the campfire still keeps the cold off.
        assertTrue(died.contains("[actionbar] Water 60% | Strain 0%"), died::toString);
        int before = hydration(on);
        assertTrue(run(on, "tp 0.5 -60 0.5 primalrealms:hub", "tick 40").stream().noneMatch(line -> line.startsWith("[actionbar]")));
        assertEquals(before, hydration(on));
        on.stop();

        Path held = Files.createDirectories(game.resolve("held/world/primalrealms"));
        Files.writeString(held.resolve("survival.json"), CONFIG);
        assertTrue(assertThrows(IOException.class, () -> Game.start(game, held.getParent())).getMessage().contains("survival configuration/lifecycle held"));
    }
}
