/*
 * Checks SurvivalConfigJson against the example config, both by reading it from a world folder and
 * by parsing raw bytes. read takes the world root, the file and a world name, and refuses the file
 * when that name differs from its binding. parse is strict. It rejects an unknown key, a repeated
 * key, a missing realm entry, fractional or quoted integers, values past their bounds, and
 * trailing content. An absent thermalRecovery block is allowed and gives a null recovery map.
 */
package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ecology.EcologyPolicy;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurvivalConfigJsonTest {
    @Test
    void readsTheExampleBoundToItsWorld(@TempDir Path temp) throws IOException {
        // The world root is passed as a real path, with the config placed in its primalrealms
        // folder.
        Path root = Files.createDirectories(temp.resolve("world")).toRealPath();
        Path file = Files.copy(Path.of("docs/examples/survival.json"), Files.createDirectories(root.resolve("primalrealms")).resolve("survival.json"));
        SurvivalConfigJson.Parsed parsed = SurvivalConfigJson.read(root, file, "world");
        // The test spot-checks the kernel values, the health grace, one realm's recovery and one
        // exposure weight, and finds health damage off for TRAINER.
        assertEquals(new SurvivalKernel.Policy(24000, 6000, 20), parsed.service().kernel());
        assertEquals(100, parsed.service().health().graceTicks());
        assertFalse(parsed.service().health().enabled().get(EcologyPolicy.Mode.TRAINER));
        assertEquals(10, parsed.service().thermalRecoveryByRealm().get(EcologyPolicy.Mode.PVP));
        assertEquals(5.0F, parsed.service().exposure().get(EcologyPolicy.Mode.TRAINER).coldWeight());
        // The same file read under another world name fails, because reading it as "world"
        // succeeds.
        assertThrows(IOException.class, () -> SurvivalConfigJson.read(root, file, "other"));
    }

    @Test
    void refusesUnknownOrMissingKeysInexactNumbersAndOutOfBoundsValues() throws IOException {
        String example = Files.readString(Path.of("docs/examples/survival.json"));
        // Cutting the thermalRecovery entry out with the regex still parses, with a null recovery
        // map.
        assertNull(SurvivalConfigJson.parse(example.replaceFirst(",\\s*\"thermalRecovery\".*\\}", "").getBytes(StandardCharsets.UTF_8))
                .service().thermalRecoveryByRealm());
        // Each variant changes one thing: an unknown key, a duplicate key, a missing PVE exposure,
        // a fractional or quoted integer, initial hydration or the heat threshold raised by one,
        // or trailing content after the object.
        for (String broken : List.of(
                example.replace("\"schema\": 1", "\"schema\": 1, \"extra\": 0"),
                example.replace("\"schema\": 1", "\"schema\": 1, \"schema\": 1"),
                example.replace("\"PVE\": 10, ", ""),
                example.replace("\"graceTicks\": 100", "\"graceTicks\": 100.5"),
                example.replace("\"graceTicks\": 100", "\"graceTicks\": \"100\""),
                example.replace("\"initialHydration\": 24000", "\"initialHydration\": 24001"),
                example.replace("\"heatAtOrAbove\": 6000", "\"heatAtOrAbove\": 6001"),
                example + "{}")) {
            // The broken text doubles as the failure message, so the failing variant is shown.
            assertThrows(IOException.class, () -> SurvivalConfigJson.parse(broken.getBytes(StandardCharsets.UTF_8)), broken);
        }
    }
}
