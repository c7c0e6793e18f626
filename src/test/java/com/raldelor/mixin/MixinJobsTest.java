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
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws IOException {
        console = Launcher.start(game, Files.createDirectories(game.resolve("saves/world/dimensions/primalrealms/hub")).getParent().getParent().getParent());
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    @Test
    void itNeverRainsInTheHub() {
        List<String> weather = run("/weather rain", "weather", "weather primalrealms:hub");
        assertEquals(List.of("[weather] minecraft:overworld rain", "[weather] primalrealms:hub clear"), weather.stream().filter(line -> line.startsWith("[weather]")).toList());
    }

    @Test
    void theSellingBinDropsTheQualityProcessorFromStarcatchersCompatFile() throws IOException {
        Path file = Files.writeString(game.resolve("selling_bin_value.json"), SellingBinOptionalQualityTest.shipped("1.25").toString());
        String read = run("datamap selling_bin:selling_bin_value mod/starcatcher:compat/selling_bin_fishes " + file).getFirst();
        assertTrue(read.startsWith("[datamap] ") && read.contains("starcatcher:fishes_processor") && !read.contains("quality_foods_processor"), read);
    }

    @Test
    void theAlexsMobsPluginsRefuseClassesThatAreNotAlexs() {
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
                "com.wdiscute.starcatcher.minigame.FishingMinigameScreen", "com.wdiscute.starcatcher.tournament.TournamentLayer",
                "net.minecraft.client.model.geom.ModelPart");
        assertEquals(targets.stream().map(target -> "[class] " + target + " loaded").toList(), run(targets.stream().map(target -> "class " + target).toArray(String[]::new)));
        assertTrue(run("title", "click Settings", "screen").contains("[text] Options"));
    }
}
