package com.raldelor;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.survival.SurvivalLifecycleBindingsTest;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class PrimalRealmsModTest {
    static List<String> run(Game game, String... lines) {
        for (String line : lines) game.console(line);
        return Console.drain();
    }

    /** A world named "world" with every example file, the hub config and the hub's dimension. */
    static Path examples(Path dir) throws IOException {
        Path world = Files.createDirectories(dir.resolve("saves/world/primalrealms")).getParent();
        for (String name : List.of("dimension-modes", "habitat-operator", "survival", "sanctuary", "encounters", "primate-population", "primate-interactions"))
            Files.copy(Path.of("docs/examples", name + ".json"), world.resolve("primalrealms/" + name + ".json"));
        Files.copy(Path.of("docs/examples/primalrealms-hub.json"), Files.createDirectories(world.resolve("serverconfig")).resolve("primalrealms-hub.json"));
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        return world;
    }

    @Test
    void startsWithoutAndWithTheWorldFilesProtectsTheHubStopsAndHoldsOnARefusedFile(@TempDir Path dir) throws Exception {
        Game empty = Game.start(dir, Files.createDirectories(dir.resolve("saves/empty")));
        assertEquals(List.of("[registry neoforge:attachment_types] primalrealms:survival_record",
                "[registry neoforge:biome_modifier_serializers] primalrealms:bounded_spawns"), run(empty, "registry neoforge:attachment_types primalrealms",
                "registry neoforge:biome_modifier_serializers primalrealms", "registry entity_type primalrealms"));
        assertTrue(NetworkRegistry.channels().containsAll(List.of("hub_guide", "hub_context_request_v3", "hub_context_reply_v3", "hub_intro_offer",
                "hub_intro_shown", "hub_intro_cancel", "pve_travel_select", "direct_drink").stream().map(path -> Identifier.fromNamespaceAndPath("primalrealms", path)).toList()));
        assertEquals(List.of("[game] alex joined on the local client", "[chat] Primal Realms | Habitat guidance is unavailable right now; try again shortly.",
                "[chat] [failure] Hub journey is not configured for this world.", "[chat] PvE home saving is unavailable.",
                "[chat] PvE home removal is unavailable. Nothing was changed."),
                run(empty, "join alex", "/primalrealms habitat", "/primalrealms hub", "/primalrealms sethome", "/primalrealms removehome"));
        empty.stop();

        Path world = examples(dir);
        Game game = Game.start(dir, world);
        for (String name : List.of("alex", "bob")) game.join(name, (level, profile) -> new SurvivalLifecycleBindingsTest.Tracked(game.server(), level, profile));
        run(game, "as bob", "/primalrealms hub", "as alex");
        List<String> hub = run(game, "/primalrealms hub", "status", "break 1 -61 1", "place 1 -60 1 minecraft:stone", "attack bob",
                "spawn minecraft:zombie 3 -60 3 natural primalrealms:hub", "explode 2 -61 2", "explode 18 -61 0", "block 16 -61 0 primalrealms:hub",
                "block 17 -61 0 primalrealms:hub", "op alex", "break 1 -61 1");
        // Chat reaches the client while the server goes on, so only what is shown counts, not in which order.
        assertEquals(Set.of("[chat] Welcome to Monkey Plaza. Use /primalrealms hub to return; open Field Guide for help.",
                "[status] alex health 20.0 at 0, -60, 0 in primalrealms:hub, items [1 minecraft:potion[potion minecraft:water]]",
                "[chat] \u00a7c[Hub Protection] Building and block modification are prohibited in the hub.", "[game] break refused",
                "[game] place refused", "[chat] \u00a7c[Hub Protection] Placing blocks is prohibited in the hub.",
                "[game] attack refused", "[chat] \u00a7c[Hub Protection] Combat is prohibited within the safe hub!",
                "[spawn] minecraft:zombie NATURAL cancelled", "[game] explosion cancelled", "[game] explosion broke 61 blocks and hit 0 entities",
                "[block] primalrealms:hub 16, -61, 0 = minecraft:grass_block", "[block] primalrealms:hub 17, -61, 0 = minecraft:air",
                "[game] alex is an operator", "[game] broke minecraft:grass_block"), Set.copyOf(hub));
        assertEquals(List.of("[game] alex left", "[game] bob left", "[game] server stopped"), run(game, "stop"));

        // The stop released everything: the next start gets as far as the habitat file, and holds on it.
        Files.writeString(world.resolve("primalrealms/habitat-operator.json"), Files.readString(Path.of("docs/examples/habitat-operator.json")).replace("FRIENDLY", "HOSTILE"));
        assertEquals("Server failed to start: Habitat catalog lifecycle held: Unknown habitat category: HOSTILE",
                assertThrows(IOException.class, () -> Game.start(dir, world)).getMessage());
    }
}
