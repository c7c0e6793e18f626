package com.raldelor.primate;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.survival.SurvivalLifecycleBindingsTest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

/** The primates the mod binds from the example species file, over the stand-in server with the example world files. */
class PrimatePopulationTest {
    static final Map<String, String> MODS = Map.of("primalrealms", "0.1.0", "primalrealms_cosmetics", "0.1.0", "primalrealms_hub", "0.1.0", "primalrealms_ui", "0.1.0");
    static Game game;
    static MinecraftServer server;
    @TempDir static Path dir;

    @BeforeAll
    static void start() throws Exception {
        Files.copy(Path.of("docs/examples/primate-species.json"), Files.createDirectories(dir.resolve("config/primalrealms")).resolve("primate-species.json"));
        Path world = Files.createDirectories(dir.toRealPath().resolve("saves/world/primalrealms")).getParent();
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "survival.json", "primate-population.json", "primate-interactions.json"))
            Files.copy(Path.of("docs/examples", name), world.resolve("primalrealms").resolve(name));
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        game = Game.start(dir, world);
        server = game.server();
    }

    /** A slot of the test's own beside the mod's, without primates or a habitat. */
    static PrimateNaturalLifetimeSlot start(Map<String, String> mods, AtomicReference<Set<String>> packs) throws Exception {
        PrimateNaturalLifetimeSlot slot = new PrimateNaturalLifetimeSlot(server, server.getWorldPath(LevelResource.ROOT).toRealPath().resolve("primalrealms"));
        server.thread().run(() -> slot.start(null, null, null, () -> 0L, null, () -> mods, packs::get));
        return slot;
    }

    static String run(String line) {
        game.console(line);
        return String.join("\n", Console.drain());
    }

    static String spawned(String line) {
        String shown = run(line);
        assertTrue(shown.contains(" added "), shown);
        return shown.substring(shown.lastIndexOf(' ') + 1);
    }

    @Test
    void habitatCapsAndGroupLimitsDecideNaturalAddsAndBirths() throws Exception {
        game.join("alex", (level, profile) -> new SurvivalLifecycleBindingsTest.Tracked(server, level, profile));
        game.settle();
        Console.drain();
        assertEquals("[registry minecraft:entity_type] primalrealms:capuchin_monkey\n[registry minecraft:entity_type] primalrealms:gorilla",
                run("registry entity_type primalrealms"));
        assertEquals("[renderer] primalrealms:gorilla Renderer shadow 0.8 texture primalrealms:textures/entity/gorilla.png", run("renderer primalrealms:gorilla"));
        assertTrue(run("spawn primalrealms:gorilla 10 -60 10").contains("refused"), "plains hold no friendly habitat");
        String first = spawned("spawn primalrealms:gorilla -10 -60 10"), second = spawned("spawn primalrealms:gorilla -12 -60 10");
        run("spawn primalrealms:gorilla 0 -60 0 command minecraft:the_nether");
        assertTrue(run("entities minecraft:the_nether").endsWith("health 60.0/60.0"));
        assertTrue(run("interact " + first + " minecraft:melon_slice").endsWith("SUCCESS"));
        run("interact " + second + " minecraft:melon_slice");
        assertTrue(run("breed " + first + " " + second).startsWith("[breed] born "));
        assertTrue(run("spawn primalrealms:gorilla -14 -60 10").contains("refused"), "group of three");
        String capuchin = spawned("spawn primalrealms:capuchin_monkey -14 -60 10");
        assertTrue(run("spawn primalrealms:capuchin_monkey -20 -60 10").contains("refused"), "four in the region");
        String third = spawned("spawn primalrealms:capuchin_monkey -600 -60 10"), fourth = spawned("spawn primalrealms:capuchin_monkey -602 -60 10");
        assertTrue(run("spawn primalrealms:capuchin_monkey -900 -60 600").contains("refused"), "seven in the dimension");
        run("interact " + third + " minecraft:sweet_berries");
        run("interact " + fourth + " minecraft:sweet_berries");
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertTrue(run("entities").contains(third + " at -600, -60, 10 health 12.0/12.0 in love"), "held in the cooldown");
        run("tick 1200");
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertFalse(run("entities").contains("in love"), "denied over the dimension cap");
        server.getPackRepository().setSelected(List.of("vanilla", "claims"));
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("FAIL"), "stale rights");
        server.getPackRepository().setSelected(List.of("vanilla"));
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("SUCCESS"));
    }

    @Test
    void theRightsSnapshotGoesStaleWithTheLivePacksAndTheSlot() throws Exception {
        AtomicReference<Set<String>> packs = new AtomicReference<>(Set.of("vanilla"));
        PrimateNaturalLifetimeSlot slot = start(MODS, packs);
        PrimateRightsAuthority authority = slot.authority();
        PrimateRightsAuthority.Snapshot snapshot = authority.snapshot();
        assertTrue(authority.current(snapshot));
        packs.set(Set.of("vanilla", "claims"));
        assertNull(authority.snapshot());
        assertFalse(authority.current(snapshot));
        packs.set(Set.of("vanilla"));
        assertTrue(authority.current(snapshot));
        slot.close();
        assertNull(slot.authority());
        assertFalse(authority.current(snapshot));
        assertThrows(IllegalStateException.class, () -> start(Map.of("primalrealms", "0.2.0"), packs));
    }
}
