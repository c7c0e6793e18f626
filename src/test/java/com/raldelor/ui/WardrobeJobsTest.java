/*
 * Starts one game through the launcher over a fresh world and drives it by console lines, checking
 * the wardrobe end to end. A skin picked on the title screen is saved and worn by the player on
 * joining, and worn and held items follow the monkey model. The creation studio edits, exports and
 * loads a creation, and the shipped model's measures are checked. The console function returns one
 * line's output, and run joins these outputs in order. All tests share the game and world, so the
 * tests that join a player also leave.
 */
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
        // A fresh saves/world folder is made before launch, and every test uses the game started
        // here.
        console = Launcher.start(dir, Files.createDirectories(dir.resolve("saves/world")));
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    @Test
    void theTitleCatalogueChoiceIsSavedThenWornByThePlayerOnJoining() throws Exception {
        // Opens the title screen, visits the Field Guide and escapes back, then picks canopy in
        // the skin catalogue.
        List<String> title = run("title", "screen", "click Field Guide", "screen", "key escape", "click Select Skin - all 20 BlockMonkey designs", "click canopy");
        assertTrue(title.contains("[screen] com.raldelor.ui.JungleTitleScreen \"Title Screen\"") && title.contains("[text] 1 / 10"), title::toString);
        assertTrue(Files.readString(dir.resolve("config/primalrealms-ui.properties")).contains("style=canopy"));
        Path pending = dir.resolve("config/primalrealms-pending-skin.txt");
        // A pending file keeps the style and presentation on one line for the next join.
        assertEquals("canopy male\n", Files.readString(pending));
        List<String> drawn = run("join alex", "tick 2", "render alex", "leave alex");
        // Only the monkey is drawn: a 120-quad body and a 12-quad part, both from
        // primalrealms_ui:player/canopy_male, and no steve.
        assertEquals(List.of("[submit] entity_cutout primalrealms_ui:player/canopy_male: 120 quads x -0.47..0.47 y 0.00..2.20 z -0.35..0.49",
                "[submit] entity_cutout primalrealms_ui:player/canopy_male: 12 quads x -0.49..-0.21 y 0.12..0.87 z -0.11..0.11"),
                drawn.stream().filter(line -> line.startsWith("[submit]")).toList());
        // The pick was sent on joining and kept by the server; the client no longer holds it.
        assertTrue(Files.readString(dir.resolve("saves/world/primalrealms/cosmetics.txt")).contains(" canopy male"));
        assertFalse(Files.exists(pending));
    }

    @Test
    void wornAndHeldItemsAreFittedToTheMonkeyAndKeepTheVanillaPlaceOnAPlayerDrawnVanilla() {
        // A style this client's catalogue lacks can't be drawn: the vanilla skin stays.
        List<String> vanilla = dressedAndDrawn("dan", "aurora male");
        assertEquals(List.of("[submit] entity_cutout minecraft:textures/entity/player/wide/steve.png: 36 quads x -0.50..0.50 y 0.00..2.00 z -0.25..0.25",
                "[submit] armor_cutout_no_cull minecraft:textures/entity/equipment/humanoid/iron.png: 6 quads x -0.31..0.31 y 1.44..2.06 z -0.31..0.31",
                "[submit] entity_cutout minecraft:textures/item/melon_slice.png: 6 quads x 0.12..0.62 y 0.72..0.78 z -0.38..0.13",
                "[submit] armor_cutout_no_cull minecraft:textures/entity/equipment/wings/elytra.png: 12 quads x -0.71..0.71 y 0.08..1.62 z 0.05..0.65",
                "[submit] the vanilla right arm"), vanilla);
        // On the monkey the items are submitted before the body, and the helmet sits at 1.53..2.13
        // where steve's was at 1.44..2.06; the body has 138 quads.
        List<String> monkey = dressedAndDrawn("eve", "canopy female");
        // The monkey's body in place of steve's, its closed helmet's covered cubes hidden; the rest fitted to it.
        assertEquals(List.of("[submit] armor_cutout_no_cull minecraft:textures/entity/equipment/humanoid/iron.png: 6 quads x -0.31..0.31 y 1.53..2.13 z -0.28..0.28",
                "[submit] entity_cutout minecraft:textures/item/melon_slice.png: 6 quads x 0.12..0.63 y 0.73..0.94 z -0.45..0.06",
                "[submit] armor_cutout_no_cull minecraft:textures/entity/equipment/wings/elytra.png: 12 quads x -0.77..0.73 y 0.15..1.65 z 0.05..0.89",
                "[submit] entity_cutout primalrealms_ui:player/canopy_female: 138 quads x -0.48..0.48 y 0.00..2.13 z -0.35..0.49",
                "[submit] entity_cutout primalrealms_ui:player/canopy_female: 12 quads x -0.49..-0.21 y 0.12..0.87 z -0.11..0.11"), monkey);
    }

    /** What a player with this skin choice, a helmet, an elytra and a melon slice in hand submits. */
    static List<String> dressedAndDrawn(String name, String skin) {
        // The skin is set after one tick and seen after two more, and only [submit] lines are
        // kept, in order.
        return run("join " + name, "tick", "skin " + skin, "tick 2", "wear minecraft:iron_helmet", "wear minecraft:elytra", "hold minecraft:melon_slice",
                "render " + name, "leave " + name).stream().filter(line -> line.startsWith("[submit]")).toList();
    }

    @Test
    void theStudioPaintsTransformsAndExportsACreationThenLoadsItBack() throws Exception {
        // Turns lashes on, opens the studio, steps through parts, fills a face and undoes it,
        // paints by click and by Space after a left move, grows a part's Y size, clones and
        // deletes parts, exports, adds a cube, then loads the latest export.
        List<String> edited = run("join bea", "tick", "key escape", "pause", "click Select Skin", "click Lashes: false", "click Open creation studio", "click Next part",
                "click Previous part", "click Paint faces", "click Fill face", "click Undo", "click Texture canvas", "key left", "key space", "key escape", "click Transform", "click Size Y +",
                "key escape", "click Clone part", "click Delete part", "click Delete part", "click Export creation", "click Add cube", "click Load latest", "screen");
        assertTrue(edited.contains("[narrator] BlockMonkey Studio. Preview playing. Part 2 of 33: tail. ") && edited.contains("[text] Part 1 / 33")
                && edited.contains("[text] Preview playing. Loaded local creation."), edited::toString);
        WardrobeExport.Loaded export;
        // Only one export was made, so the first file listed is that export.
        try (var files = Files.list(dir.resolve("primalrealms-ui-exports"))) { export = WardrobeExport.read(files.findFirst().orElseThrow()); }
        WardrobeModel.Cube torso = export.model().cubes.getFirst();
        // A left click paints the pixel under it; the arrow keys move the cursor and Space paints there.
        assertEquals(List.of(33, 11.5, 0xFFFFD565, 0xFFFFD565, 0xFF6B4226),
                List.of(export.model().cubes.size(), torso.size[1], torso.pixels[4][16 * 32 + 16], torso.pixels[4][16 * 32 + 15], torso.pixels[4][0]));
        // Lashes, set before the studio opened, travel with the export.
        assertTrue(export.settings().lashes());
        run("leave bea");
    }

    @Test
    void theShippedModelStandsAsTallAsAPlayerAndSitsOnItsHips() throws Exception {
        WardrobeModel model = WardrobeModel.load(WardrobeSettings.DEFAULT);
        assertEquals(2.1333333333333333 / 32, PlayerModelFit.from(model, WardrobeSettings.DEFAULT).unitsToModel(), 1e-12);
        // Mounted, the origin sits 12 * 2.1333333333333333 / 32 = 0.8 above 0.75, so at 1.55.
        assertEquals(0.75 + 12 * 2.1333333333333333 / 32, PlayerModelFit.mounted(model, WardrobeSettings.DEFAULT).modelOriginY(), 1e-12);
    }
}
