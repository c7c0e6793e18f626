package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The wardrobe: the title screen's catalogue, the monkey drawn on a player, the creation studio and its exports. */
class WardrobeJobsTest {
    @TempDir static Path dir;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws Exception {
        console = Launcher.start(dir, Files.createDirectories(dir.resolve("saves/world")));
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    @Test
    void theTitleCatalogueChoiceIsSavedThenWornByThePlayerOnJoining() throws Exception {
        List<String> title = run("title", "screen", "click Field Guide", "screen", "key escape", "click Select Skin - all 20 BlockMonkey designs", "click canopy");
        assertTrue(title.contains("[screen] com.raldelor.ui.JungleTitleScreen \"Title Screen\"") && title.contains("[text] 1 / 10"), title::toString);
        assertTrue(Files.readString(dir.resolve("config/primalrealms-ui.properties")).contains("style=canopy"));
        Path pending = dir.resolve("config/primalrealms-pending-skin.txt");
        assertEquals("canopy male\n", Files.readString(pending));
        List<String> drawn = run("join alex", "tick 2", "render alex", "leave alex");
        assertEquals(List.of("[submit] entity_cutout primalrealms_ui:player/canopy_male: 120 quads", "[submit] entity_cutout primalrealms_ui:player/canopy_male: 12 quads"),
                drawn.stream().filter(line -> line.startsWith("[submit]")).toList());
        // The pick was sent on joining and kept by the server; the client no longer holds it.
        assertTrue(Files.readString(dir.resolve("saves/world/primalrealms/cosmetics.txt")).contains(" canopy male"));
        assertFalse(Files.exists(pending));
    }

    @Test
    void theStudioPaintsTransformsAndExportsACreationThenLoadsItBack() throws Exception {
        List<String> edited = run("join bea", "tick", "key escape", "pause", "click Select Skin", "click Lashes: false", "click Open creation studio", "click Next part",
                "click Previous part", "click Paint faces", "click Fill face", "click Undo", "click Texture canvas", "key escape", "click Transform", "click Size Y +",
                "key escape", "click Clone part", "click Delete part", "click Delete part", "click Export creation", "click Add cube", "click Load latest", "screen");
        assertTrue(edited.contains("[narrator] BlockMonkey Studio. Preview playing. Part 2 of 33: tail. ") && edited.contains("[text] Part 1 / 33")
                && edited.contains("[text] Preview playing. Loaded local creation."), edited::toString);
        WardrobeExport.Loaded export;
        try (var files = Files.list(dir.resolve("primalrealms-ui-exports"))) { export = WardrobeExport.read(files.findFirst().orElseThrow()); }
        WardrobeModel.Cube torso = export.model().cubes.getFirst();
        assertEquals(List.of(33, 11.5, 0xFFFFD565, 0xFF6B4226), List.of(export.model().cubes.size(), torso.size[1], torso.pixels[4][16 * 32 + 16], torso.pixels[4][0]));
        assertTrue(export.settings().lashes());
        run("leave bea");
    }

    @Test
    void theShippedModelStandsAsTallAsAPlayerAndSitsOnItsHips() throws Exception {
        WardrobeModel model = WardrobeModel.load(WardrobeSettings.DEFAULT);
        assertEquals(2.1333333333333333 / 32, PlayerModelFit.from(model, WardrobeSettings.DEFAULT).unitsToModel(), 1e-12);
        assertEquals(0.75 + 12 * 2.1333333333333333 / 32, PlayerModelFit.mounted(model, WardrobeSettings.DEFAULT).modelOriginY(), 1e-12);
    }
}
