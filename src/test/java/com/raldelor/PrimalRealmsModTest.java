/*
 * Starts the mod through Launcher.start three times in one temporary game directory and drives
 * each run with text commands whose console lines are compared with expected ones. The first run
 * uses an empty world and checks the registrations and the unavailable answers. The second run
 * copies every example file in, then checks hub arrival, hub protection and the effect cleanup,
 * and restarts once with the cleanup turned off. The static console function is replaced at each
 * start, and each run ends with "stop" before the next start; the last start is expected to throw.
 */
package com.raldelor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The mod as the launcher runs it (mixins applied), on an empty world, on one with every example file, and on a refused one. */
class PrimalRealmsModTest {
    /**
     * Set by each Launcher.start call and read by run; it maps one command line to the console
     * lines it produced, or to null.
     */
    static Function<String, List<String>> console;

    static List<String> run(String... lines) {
        // Drops commands that printed nothing and flattens the rest in command order; lines
        // beginning "[payload alex] Reply" are removed, so the exact lists and sets below never
        // contain them.
        return Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).filter(line -> !line.startsWith("[payload alex] Reply")).toList();
    }

    /** A world named "world" with every example file, the hub config and the hub's dimension. */
    static Path examples(Path dir) throws IOException {
        // createDirectories returns saves/world/primalrealms, so getParent gives the world folder,
        // and one call creates both.
        Path world = Files.createDirectories(dir.resolve("saves/world/primalrealms")).getParent();
        // Seven example documents are copied into the world's primalrealms folder under their own
        // names; a missing example file makes Files.copy throw and fails the test.
        for (String name : List.of("dimension-modes", "habitat-operator", "survival", "sanctuary", "encounters", "primate-population", "primate-interactions"))
            Files.copy(Path.of("docs/examples", name + ".json"), world.resolve("primalrealms/" + name + ".json"));
        // The hub configuration goes into the world's serverconfig folder, not into primalrealms
        // like the others.
        Files.copy(Path.of("docs/examples/primalrealms-hub.json"), Files.createDirectories(world.resolve("serverconfig")).resolve("primalrealms-hub.json"));
        // Empty folders under dimensions for the hub and the nether, the two dimensions named by
        // the example files besides the overworld.
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        return world;
    }

    @Test
    void startsWithoutAndWithTheWorldFilesProtectsTheHubStopsAndHoldsOnARefusedFile(@TempDir Path dir) throws Exception {
        // A world folder with no mod files at all.
        console = Launcher.start(dir, Files.createDirectories(dir.resolve("saves/empty")));
        // Three registry queries give exactly two lines, so the entity_type query for primalrealms
        // prints nothing here.
        assertEquals(List.of("[registry neoforge:attachment_types] primalrealms:survival_record",
                "[registry neoforge:biome_modifier_serializers] primalrealms:bounded_spawns"), run("registry neoforge:attachment_types primalrealms",
                "registry neoforge:biome_modifier_serializers primalrealms", "registry entity_type primalrealms"));
        // With no world files, each of the four commands answers with an unavailable or
        // not-configured message instead of acting.
        assertEquals(List.of("[game] alex joined on the local client", "[chat] Primal Realms | Habitat guidance is unavailable right now; try again shortly.",
                "[chat] [failure] Hub journey is not configured for this world.", "[chat] PvE home saving is unavailable.",
                "[chat] PvE home removal is unavailable. Nothing was changed."),
                run("join alex", "/primalrealms habitat", "/primalrealms hub", "/primalrealms sethome", "/primalrealms removehome"));
        // Stops this server before another one is started on the same directory.
        run("stop");

        Path world = examples(dir);
        console = Launcher.start(dir, world);
        // First arrivals (bob's client is the local one): the survival water, the move to the hub and the intro offer.
        List<String> arrived = run("join bob", "join alex", "status alex", "as alex");
        // On first arrival alex is moved to 0, -60, 0 in primalrealms:hub, carrying one water
        // potion.
        assertTrue(arrived.contains("[status] alex health 20.0 at 0, -60, 0 in primalrealms:hub, items [1 minecraft:potion[potion minecraft:water]]"), arrived::toString);
        // Only the start and end of the Offer line are checked; the end carries the hub box, -16
        // to 16 on x and z and -64 to -40 on y.
        assertTrue(arrived.stream().anyMatch(line -> line.startsWith("[payload alex] Offer[player=")
                && line.endsWith("dimension=primalrealms:hub, minX=-16, minY=-64, minZ=-16, maxX=16, maxY=-40, maxZ=16]")), arrived::toString);
        // As a non-operator alex cannot break, place or attack. The explosion at x 2 is inside the
        // hub and is cancelled; the one at x 18 breaks 61 blocks. The block at x 16 survives while
        // x 17 becomes air, so the hub edge at maxX 16 is inclusive. After "op alex" the break
        // succeeds, and /primalrealms hub from the overworld gives the welcome chat and a
        // HubGuidePayload with firstArrival=false.
        List<String> hub = run("break 1 -61 1", "place 1 -60 1 minecraft:stone", "attack bob", "spawn minecraft:zombie 3 -60 3 natural primalrealms:hub",
                "explode 2 -61 2", "explode 18 -61 0", "block 16 -61 0 primalrealms:hub", "block 17 -61 0 primalrealms:hub", "op alex", "break 1 -61 1",
                "tp 0.5 -60 0.5 minecraft:overworld", "/primalrealms hub");
        // Chat reaches a client while the server goes on, so what is shown counts, not in which order.
        assertEquals(Set.of("[chat alex] \u00a7c[Hub Protection] Building and block modification are prohibited in the hub.", "[game] break refused",
                "[game] place refused", "[chat alex] \u00a7c[Hub Protection] Placing blocks is prohibited in the hub.",
                "[game] attack refused", "[chat alex] \u00a7c[Hub Protection] Combat is prohibited within the safe hub!",
                "[spawn] minecraft:zombie NATURAL cancelled", "[game] explosion cancelled", "[game] explosion broke 61 blocks and hit 0 entities",
                "[block] primalrealms:hub 16, -61, 0 = minecraft:grass_block", "[block] primalrealms:hub 17, -61, 0 = minecraft:air",
                "[game] alex is an operator", "[game] broke minecraft:grass_block", "[game] alex is at 0.5 -60.0 0.5 in minecraft:overworld",
                "[chat alex] Welcome to Monkey Plaza. Use /primalrealms hub to return; open Field Guide for help.",
                "[payload alex] HubGuidePayload[player=bf20048c-a55a-322c-a100-5493e7b87286, firstArrival=false]"), Set.copyOf(hub));
        // In the hub, clear_negative_effects takes the harmful effects off every tick and leaves the others; without it they stay.
        List<String> effects = run("/effect give alex minecraft:poison", "/effect give alex minecraft:speed", "tick", "status alex");
        // After one tick the poison is gone and speed remains, counted down to 599 ticks.
        assertTrue(effects.stream().anyMatch(line -> line.startsWith("[status] alex") && line.endsWith("in primalrealms:hub, items [1 minecraft:potion[potion minecraft:water]], effects [minecraft:speed 599 ticks]")), effects::toString);
        run("stop");
        Path hubFile = world.resolve("serverconfig/primalrealms-hub.json");
        // The text replacement needs the exact spelling "clear_negative_effects": true with one
        // space; if it does not match, the file stays unchanged and the poison check below fails.
        Files.writeString(hubFile, Files.readString(hubFile).replace("\"clear_negative_effects\": true", "\"clear_negative_effects\": false"));
        // The edited hub file is only seen by a fresh start, so the server is started again.
        console = Launcher.start(dir, world);
        // Alex is teleported into the hub explicitly before the effect is given.
        effects = run("join alex", "tp 0.5 -60 0.5 primalrealms:hub", "/effect give alex minecraft:poison", "tick", "status alex");
        assertTrue(effects.stream().anyMatch(line -> line.startsWith("[status] alex") && line.endsWith("in primalrealms:hub, items [1 minecraft:potion[potion minecraft:water]], effects [minecraft:poison 599 ticks]")), effects::toString);
        run("stop");

        // The stop released everything: the next start gets as far as the habitat file, and holds on it.
        Files.writeString(world.resolve("primalrealms/habitat-operator.json"), Files.readString(Path.of("docs/examples/habitat-operator.json")).replace("FRIENDLY", "HOSTILE"));
        // Changing the example's FRIENDLY category to HOSTILE makes start throw an IOException
        // whose message names the unknown category.
        assertEquals("Server failed to start: Habitat catalog lifecycle held: Unknown habitat category: HOSTILE",
                assertThrows(IOException.class, () -> Launcher.start(dir, world)).getMessage());
    }
}
