/*
 * Starts one game through Launcher over a temporary game folder whose world holds hub and nether
 * dimension folders, the example dimension modes and a shortened survival file, and drives it
 * through console, which takes one command line and returns the lines it printed. Every test
 * shares that game, so players, weather and saved files carry between tests. run joins the output
 * of several lines in order, and shown keeps only status, action bar and error lines, the ones the
 * survival test compares.
 */
package com.raldelor.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.survival.SellingBinOptionalQualityTest;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The mixins as the launcher applies them: the game runs in its Mixin-transforming class loader. */
class MixinJobsTest {
    @TempDir static Path game;
    static Path world;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws IOException {
        world = Files.createDirectories(game.resolve("saves/world"));
        Files.createDirectories(world.resolve("dimensions/primalrealms/hub"));
        Files.createDirectories(world.resolve("dimensions/minecraft/the_nether"));
        Files.copy(Path.of("docs/examples/dimension-modes.json"), Files.createDirectories(world.resolve("primalrealms")).resolve("dimension-modes.json"));
        // The example's survival with a bar of 200 (and 100 a bottle), so that a few ticks show.
        Files.writeString(world.resolve("primalrealms/survival.json"), Files.readString(Path.of("docs/examples/survival.json")).replace("24000", "200").replace("8000", "100"));
        // console is static and the first test replaces it after a restart, so tests that run
        // later use whichever launch is current.
        console = Launcher.start(game, world);
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    static List<String> shown(String... lines) {
        return run(lines).stream().filter(line -> line.startsWith("[status]") || line.startsWith("[actionbar]") || line.startsWith("[error]")).toList();
    }

    @Test
    void theLoadMixinProvesAFirstArrivalWhichGetsItsWaterAndASavedPlayerComesBackWithoutASecond() throws IOException {
        // With a 200-tick bar, the three readings during the 150 rainy ticks fall 20 points each
        // while cold rises, and drinking the one water potion lifts water to 70% by the next
        // reading.
        assertEquals(List.of("[status] alex health 20.0 at 0, -60, 0 in minecraft:overworld, items [1 minecraft:potion[potion minecraft:water]]",
                "[actionbar] Water 80% | Cold 1%", "[actionbar] Water 60% | Cold 2%", "[actionbar] Water 40% | Cold 4%", "[actionbar] Water 70% | Cold 5%"),
                shown("join alex", "status alex", "/weather rain", "tick 150", "drink", "tp -4.5 -60 0.5", "tick 10"));
        // Left and rejoined, or after a restart, the saved player loads back: its survival record, place and items.
        String saved = "[status] alex health 20.0 at -5, -60, 0 in minecraft:overworld, items [1 minecraft:glass_bottle]";
        // Rejoining restores the place -5, -60, 0 and the empty bottle with no new potion, and
        // water goes on falling from where it was.
        assertEquals(List.of(saved, "[actionbar] Water 50% | Cold 6%"), shown("leave alex", "join alex", "status", "tick 40"));
        console.apply("stop");
        // A stop and a fresh launch over the same folders shows the record is read back from the
        // world, not kept in memory.
        console = Launcher.start(game, world);
        assertEquals(List.of(saved, "[actionbar] Water 30% | Cold 8%"), shown("join alex", "status", "/weather rain", "tick 40", "leave alex"));
        // A player file that can't be read proves nothing about a first arrival: the join is refused.
        Files.writeString(world.resolve("playerdata").resolve(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:alex".getBytes()) + ".dat"), "{\"Health\": ");
        assertEquals(List.of("[error] alex could not join: Player file absence unproved; load held"), shown("join alex"));
    }

    @Test
    void itNeverRainsInTheHub() {
        List<String> weather = run("/weather rain", "weather", "weather primalrealms:hub");
        // Rain set in the overworld is reported per dimension, while the hub stays clear.
        assertEquals(List.of("[weather] minecraft:overworld rain", "[weather] primalrealms:hub clear"), weather.stream().filter(line -> line.startsWith("[weather]")).toList());
    }

    @Test
    void theSellingBinDropsTheQualityProcessorFromStarcatchersCompatFile() throws IOException {
        Path file = Files.writeString(game.resolve("selling_bin_value.json"), SellingBinOptionalQualityTest.shipped("1.25").toString());
        // The datamap command loads the written file under starcatcher's compat path; only the
        // first output line is checked, for the fishes processor kept and the quality processor
        // gone.
        String read = run("datamap selling_bin:selling_bin_value mod/starcatcher:compat/selling_bin_fishes " + file).getFirst();
        assertTrue(read.startsWith("[datamap] ") && read.contains("starcatcher:fishes_processor") && !read.contains("quality_foods_processor"), read);
    }

    @Test
    void theAlexsMobsPluginsRefuseClassesThatAreNotAlexs() {
        // Both class loads must fail with exactly these messages, one per mixin, each naming the
        // original class pin.
        assertEquals(List.of("[class] com.github.alexthe666.alexsmobs.entity.ai.OrcaAIJump failed: java.lang.IllegalStateException: Stationary jump compatibility: original class pin mismatch",
                "[class] com.github.alexthe666.alexsmobs.entity.ai.SealAIDiveForItems failed: java.lang.IllegalStateException: Seal reward compatibility: original class pin"),
                run("class com.github.alexthe666.alexsmobs.entity.ai.OrcaAIJump", "class com.github.alexthe666.alexsmobs.entity.ai.SealAIDiveForItems"));
    }

    @Test
    void theUiLayoutMixinsApplyToTheScreensTheyFit() {
        List<String> targets = List.of("net.minecraft.client.gui.screens.options.OptionsScreen", "net.minecraft.client.gui.components.PlayerTabOverlay",
                "net.neoforged.neoforge.client.gui.ConfigurationScreen$ConfigurationSectionScreen", "net.neoforged.neoforge.client.gui.modlist.ModListScreen",
                "net.neoforged.neoforge.client.gui.modlist.ModListScreen$ModInfoPanel", "net.minecraft.client.gui.screens.packs.PackSelectionScreen",
                "net.minecraft.client.gui.screens.packs.TransferableSelectionList$PackEntry", "net.minecraft.client.gui.components.FocusableTextWidget",
                "net.minecraft.client.gui.layouts.AbstractLayout", "net.minecraft.client.gui.layouts.SpacerElement", "net.minecraft.client.gui.components.ScrollableLayout",
                "net.minecraft.client.model.geom.ModelPart");
        // Each target class must load, in order, with no failure line; then going from the title
        // to Settings must show the Options text.
        assertEquals(targets.stream().map(target -> "[class] " + target + " loaded").toList(), run(targets.stream().map(target -> "class " + target).toArray(String[]::new)));
        assertTrue(run("title", "click Settings", "screen").contains("[text] Options"));
    }
}
