/*
 * Follows a first arrival through a launched client and server: the hub intro screen, then the
 * first cosmetic prompt. Before start, the world gets the hub and nether dimension folders, three
 * example policy files and the hub server config. Clicking through both screens must leave no
 * screen open. It must also write two server-side records keyed by the player's offline UUID: an
 * intro delivery marker and a cosmetics line.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The hub intro and the cosmetic prompts. */
class ClientCosmeticsTest {
    static Function<String, List<String>> console;

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    @Test
    void aFirstArrivalSeesTheHubIntroOnceThenChoosesItsFirstSkin(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("saves/world");
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        for (String name : List.of("dimension-modes", "habitat-operator", "survival"))
            Files.copy(Path.of("docs/examples", name + ".json"), Files.createDirectories(world.resolve("primalrealms")).resolve(name + ".json"));
        Files.copy(Path.of("docs/examples/primalrealms-hub.json"), Files.createDirectories(world.resolve("serverconfig")).resolve("primalrealms-hub.json"));
        console = Launcher.start(dir, world);
        // Five ticks after joining, the intro screen is open.
        List<String> intro = run("join bea", "tick 5", "screen");
        assertTrue(intro.contains("[screen] com.raldelor.ui.HubArrivalScreen \"Welcome to Monkey Plaza\""), intro::toString);
        // Each click is followed by a tick before the screen is read again.
        List<String> prompt = run("click Continue", "tick", "screen", "click Keep default Monkey", "tick", "screen");
        // getLast is the screen after the final click, which must be none.
        assertTrue(prompt.contains("[screen] com.raldelor.ui.FirstCosmeticScreen \"Choose your BlockMonkey\"") && prompt.getLast().equals("[screen] none"), prompt::toString);
        // The intro's Shown reached the server, which recorded it as delivered.
        UUID bea = UUID.nameUUIDFromBytes("OfflinePlayer:bea".getBytes(StandardCharsets.UTF_8));
        // Server files are named by the UUID built from the offline-player name.
        assertTrue(Files.exists(world.resolve("primalrealms/hub-intro/" + bea + ".delivered")));
        // Keeping the default records the choice as "default male".
        assertTrue(Files.readString(world.resolve("primalrealms/cosmetics.txt")).contains(bea + " default male"));
    }
}
