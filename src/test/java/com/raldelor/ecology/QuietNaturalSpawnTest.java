/*
 * Tests the chain that suppresses natural spawns in quiet habitats: QuietNaturalSpawnPolicy turns
 * a habitat answer into HOLD, UNCHANGED or SUPPRESS, QuietNaturalSpawnScope classifies a runtime
 * stamp and dimension, QuietNaturalSpawnAttempt wraps one evaluation, and
 * QuietNaturalSpawnEventAdapter applies the decision to a FinalizeSpawnEvent. The unit part checks
 * each piece on its own, and the game part spawns cows in the plains and the jungle of a world
 * built by world. The world helper is also used by the other ecology tests.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class QuietNaturalSpawnTest {
    static final QuietNaturalSpawnPolicy.Decision HOLD = QuietNaturalSpawnPolicy.Decision.HOLD,
            UNCHANGED = QuietNaturalSpawnPolicy.Decision.UNCHANGED, SUPPRESS = QuietNaturalSpawnPolicy.Decision.SUPPRESS;
    static final HabitatRegistry.Id OVERWORLD = HabitatRegistry.Id.parse("minecraft:overworld"), MONKEY = HabitatRegistry.Id.parse("primalrealms:capuchin_monkey");

    /** A world with the example mode, habitat and survival files (the mod holds modes without survival). */
    static Path world(Path game) throws IOException {
        // Builds saves/world with the hub and nether dimension folders and the three example
        // files.
        Path world = Files.createDirectories(game.resolve("saves/world"));
        Files.createDirectories(world.resolve("dimensions/primalrealms/hub"));
        Files.createDirectories(world.resolve("dimensions/minecraft/the_nether"));
        // Without survival.json the mod holds the dimension modes, so it is copied with the
        // others.
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "survival.json")) {
            Files.copy(Path.of("docs/examples", name), Files.createDirectories(world.resolve("primalrealms")).resolve(name));
        }
        return world;
    }

    static MinecraftHabitatQuery.Answer answer(String... categories) {
        // A trailing + marks a category whose rule lists the capuchin; the + is removed from the
        // stored category name.
        List<HabitatRegistry.Rule> rules = java.util.Arrays.stream(categories).map(category -> new HabitatRegistry.Rule(OVERWORLD, category.replace("+", ""),
                Set.of(EcologyPolicy.Mode.PVE), category.endsWith("+") ? List.of(MONKEY) : List.of(), Set.of())).toList();
        // A single PVE result carrying the rules, not held.
        return new MinecraftHabitatQuery.Answer(false, "answered", List.of(new MinecraftHabitatQuery.Result(EcologyPolicy.Mode.PVE, null, rules)));
    }

    @Test
    void decisionTableScopeAndWhatEachDecisionDoesToTheSpawn() {
        // A held answer gives HOLD.
        assertEquals(HOLD, QuietNaturalSpawnPolicy.decide(new MinecraftHabitatQuery.Answer(true, "held", List.of()), MONKEY));
        // A friendly rule that lists the monkey leaves its spawn unchanged.
        assertEquals(UNCHANGED, QuietNaturalSpawnPolicy.decide(answer("FRIENDLY+"), MONKEY));
        // A quiet rule and a friendly rule that does not list the monkey suppress it.
        assertEquals(SUPPRESS, QuietNaturalSpawnPolicy.decide(answer("QUIET", "FRIENDLY"), MONKEY));
        // The same quiet area with the monkey listed on the friendly rule leaves the spawn
        // unchanged.
        assertEquals(UNCHANGED, QuietNaturalSpawnPolicy.decide(answer("QUIET", "FRIENDLY+"), MONKEY));

        QuietNaturalSpawnScope scope = new QuietNaturalSpawnScope(2, 3, Set.of(OVERWORLD));
        // A null stamp is held.
        assertEquals(QuietNaturalSpawnScope.Classification.HOLD, scope.classify(null, OVERWORLD));
        // A stamp whose third value differs from the scope's 3 is held.
        assertEquals(QuietNaturalSpawnScope.Classification.HOLD, scope.classify(new HabitatRuntime.Stamp(1, 2, 4, 0), OVERWORLD));
        // A matching stamp in a dimension the scope lists is managed.
        assertEquals(QuietNaturalSpawnScope.Classification.MANAGED, scope.classify(new HabitatRuntime.Stamp(1, 2, 3, 0), OVERWORLD));
        // The same stamp in the nether, which the scope does not list, is unmanaged.
        assertEquals(QuietNaturalSpawnScope.Classification.UNMANAGED,
                scope.classify(new HabitatRuntime.Stamp(1, 2, 3, 0), HabitatRegistry.Id.parse("minecraft:the_nether")));

        QuietNaturalSpawnAttempt attempt = new QuietNaturalSpawnAttempt();
        // A query that throws gives HOLD instead of propagating.
        assertEquals(HOLD, attempt.evaluate(() -> { throw new IllegalStateException("query failed"); }));
        // An evaluate started inside another evaluate ends in HOLD.
        assertEquals(HOLD, attempt.evaluate(() -> attempt.evaluate(() -> UNCHANGED)));
        for (var reason : List.of(EntitySpawnReason.NATURAL, EntitySpawnReason.SPAWN_ITEM_USE)) {
            for (var decision : QuietNaturalSpawnPolicy.Decision.values()) {
                FinalizeSpawnEvent event = new FinalizeSpawnEvent(new Mob(EntityType.COW, null), null, 0, 0, 0, reason);
                QuietNaturalSpawnEventAdapter.accept(event, ignored -> decision);
                // Only a NATURAL spawn with HOLD or SUPPRESS is cancelled; spawns from a spawn
                // item are never touched.
                boolean refused = reason == EntitySpawnReason.NATURAL && decision != UNCHANGED;
                assertEquals(refused, event.isSpawnCancelled(), reason + " " + decision);
                assertEquals(refused, event.isCanceled());
            }
        }
        FinalizeSpawnEvent cancelledBefore = new FinalizeSpawnEvent(new Mob(EntityType.COW, null), null, 0, 0, 0, EntitySpawnReason.NATURAL);
        cancelledBefore.setSpawnCancelled(true);
        QuietNaturalSpawnEventAdapter.accept(cancelledBefore, ignored -> UNCHANGED);
        // UNCHANGED does not clear a cancellation set before the adapter ran.
        assertTrue(cancelledBefore.isSpawnCancelled());
    }

    @Test
    void naturalSpawnsInTheQuietPlainsAreSuppressedAndTheJungleIsLeftAlone(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir, world(dir));
        // Clears the startup output so the three lines read next belong to the three spawns.
        standin.Console.drain();
        // x 5 is in the quiet plains, so this natural spawn is cancelled.
        game.console("spawn minecraft:cow 5 -60 0");
        // x -5 is in the jungle, so this natural spawn goes through.
        game.console("spawn minecraft:cow -5 -60 0");
        // A spawn-item spawn in the plains is added, since only NATURAL spawns are suppressed.
        game.console("spawn minecraft:cow 6 -60 0 spawn_item_use");
        List<String> lines = standin.Console.drain();
        assertEquals("[spawn] minecraft:cow NATURAL cancelled", lines.get(0));
        assertTrue(lines.get(1).startsWith("[spawn] minecraft:cow NATURAL added"), lines::toString);
        assertTrue(lines.get(2).startsWith("[spawn] minecraft:cow SPAWN_ITEM_USE added"), lines::toString);
        game.stop();
    }
}
