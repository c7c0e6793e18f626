/*
 * Drives a launched game through its text console to check singleplayer setup across three starts:
 * a plain world start, a world created by the newworld command, and a start that a leftover
 * pending marker blocks. Each Launcher.start replaces the shared console that run reads from, so
 * each "stop" comes before the next start. The completion marker's manifest hash is rebuilt here
 * from the five written policy files, which ties the marker to those exact bytes, this world and
 * its transaction.
 */
package com.raldelor.singleplayer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The local client's new world gets the built-in preset once; a plain start gets none; a leftover pending marker holds every start. */
class FreshSingleplayerSetupTest {
    static Function<String, List<String>> console;

    /**
     * Sends each command to the console, drops commands that return null, and flattens the
     * remaining outputs in order, so one assertion can check a whole script.
     */
    static List<String> run(String... lines) {
        return Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).toList();
    }

    /**
     * Gives the lowercase hex of the SHA-256 digest, the same form the marker's hashes are
     * compared in.
     */
    static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Test
    void aNewWorldGetsThePresetOnceAndAPendingSetupHoldsAnyStart(@TempDir Path game) throws Exception {
        // The species example goes into the game-wide config folder before any start.
        Files.copy(Path.of("docs/examples/primate-species.json"), Files.createDirectories(game.resolve("config/primalrealms")).resolve("primate-species.json"));
        Path plain = Files.createDirectories(game.resolve("saves/plain")), fresh = game.resolve("saves/fresh").toAbsolutePath();
        console = Launcher.start(game, plain);
        // A plain start on an existing save writes no policy files.
        assertFalse(Files.exists(plain.resolve("primalrealms/survival.json")));

        assertTrue(run("newworld fresh").contains("[game] new world fresh opened"));
        Path policies = fresh.resolve("primalrealms");
        String complete = Files.readString(policies.resolve(".singleplayer-setup.complete"));
        // The second marker line is taken to begin with a 12-character key, and substring(12)
        // keeps only the transaction value after it.
        StringBuilder manifest = new StringBuilder("schema=1\ntransaction=" + complete.split("\n")[1].substring(12) + "\nworld-utf8-base64=ZnJlc2g=\n");
        // The manifest lists the five files in this fixed order as name=hash lines, and the
        // marker's last line must hash exactly that text.
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "primate-interactions.json", "primate-population.json", "survival.json"))
            manifest.append(name).append('=').append(sha256(Files.readAllBytes(policies.resolve(name)))).append('\n');
        assertTrue(complete.endsWith("\nmanifest-sha256=" + sha256(manifest.toString().getBytes(StandardCharsets.UTF_8)) + "\n"), complete);
        assertTrue(Files.readString(policies.resolve("survival.json")).contains("\"worldBinding\":\"fresh\""));
        // A finished setup leaves no pending marker in the world folder.
        assertFalse(Files.exists(fresh.resolve(".primalrealms-setup.pending")));
        run("stop");

        console = Launcher.start(game, fresh);
        // Restarting the world leaves the completion marker's text unchanged.
        assertEquals(complete, Files.readString(policies.resolve(".singleplayer-setup.complete")));
        run("stop");

        // A pending marker alone, even in the plain world, makes start throw, and the message
        // names the file.
        Files.writeString(plain.resolve(".primalrealms-setup.pending"), "schema=1\n");
        IOException held = assertThrows(IOException.class, () -> Launcher.start(game, plain));
        assertTrue(held.getMessage().contains("Existing setup artifact requires explicit reconciliation: .primalrealms-setup.pending"), held.getMessage());
    }
}
