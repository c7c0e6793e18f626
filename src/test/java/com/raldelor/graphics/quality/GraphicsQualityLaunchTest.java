package com.raldelor.graphics.quality;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Graphics Quality with Iris installed in the game folder: its config saved to config/iris.properties. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GraphicsQualityLaunchTest {
    @TempDir static Path game;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws IOException {
        Files.writeString(Files.createDirectories(game.resolve("mods")).resolve("iris.toml"), "[[mods]]\nmodId = \"iris\"\nversion = \"1.0.0\"\n");
        console = Launcher.start(game, Files.createDirectories(game.resolve("saves/world")));
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    static String saved(String key) throws IOException {
        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(game.resolve("config/iris.properties"))) { saved.load(in); }
        return saved.getProperty(key);
    }

    @Test
    @Order(1)
    void shadersOffIsAppliedAndSaved() throws IOException {
        List<String> shown = run("title", "click Graphics Quality", "click Apply", "screen");
        assertTrue(shown.containsAll(List.of("[widget] Shaders Off  [Chosen]", "[text] Selected: Shaders Off", "[text] Settings applied")), shown::toString);
        assertEquals("false", saved("enableShaders"));
    }

    /** Goes on from the job above, on its screen. */
    @Test
    @Order(2)
    void anotherLightPackIsRefusedAndAFailedSaveRollsBack() throws IOException {
        Files.writeString(Files.createDirectories(game.resolve("shaderpacks")).resolve(QualityPreset.LIGHT.shader), "not the pinned pack");
        byte[] before = Files.readAllBytes(game.resolve("config/iris.properties"));
        List<String> refused = run("tick", "click Light", "click Apply", "screen");
        assertTrue(refused.containsAll(List.of("[text] Selected: Shaders Off", "[text] Preset unavailable; current settings kept")), refused::toString);
        assertArrayEquals(before, Files.readAllBytes(game.resolve("config/iris.properties")));

        // The config links to a folder that isn't there (root ignores a read-only file): the save fails, the restore
        // removes the link as the snapshot had no file, which then can't be verified, so shaders are turned off.
        Files.delete(game.resolve("config/iris.properties"));
        Files.createSymbolicLink(game.resolve("config/iris.properties"), Path.of("missing/iris.properties"));
        List<String> failed = run("click Shaders Off", "click Apply", "screen");
        assertTrue(failed.containsAll(List.of("[text] Selected: Shaders Off", "[text] Apply failed; shaders are off")), failed::toString);
        assertEquals("false", saved("enableShaders"));
    }
}
