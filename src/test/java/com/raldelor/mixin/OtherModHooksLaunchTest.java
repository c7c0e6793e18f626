/*
 * Writes minimal descriptors for seven other mods, a starcatcher client config with tournament
 * offsets, and an iris config naming a shader pack zip, then starts one game that every test
 * shares through console. Each test sends commands and checks the printed lines: minigame and
 * tournament placement, renderers registered as no-op, JEI info entries, a sprite pixel's byte
 * order, season sync around a client leaving, and iris's text pipelines.
 */
package com.raldelor.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** The hooks into other mods, with those mods installed in the game folder: the mixins run where each mod's code does. */
class OtherModHooksLaunchTest {
    @TempDir static Path game;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws IOException {
        // Each descriptor is a TOML file with one mods entry giving the id and version 1.0.
        for (String mod : List.of("starcatcher", "mcwfurnitures", "jei", "alexsmobs", "glitchcore", "sereneseasons", "iris"))
            Files.writeString(Files.createDirectories(game.resolve("mods")).resolve(mod + ".toml"), "[[mods]]\nmodId = \"" + mod + "\"\nversion = \"1.0\"\n");
        Files.writeString(Files.createDirectories(game.resolve("config")).resolve("starcatcher-client.toml"), "tournament_x_offset = 280\ntournament_y_offset = 43\n");
        Files.writeString(game.resolve("config/iris.properties"), "enableShaders=true\nshaderPack=Pack.zip\n");
        // The entry shaders/final.fsh is opened and written with no bytes.
        try (OutputStream file = Files.newOutputStream(Files.createDirectories(game.resolve("shaderpacks")).resolve("Pack.zip"));
             ZipOutputStream pack = new ZipOutputStream(file)) {
            pack.putNextEntry(new ZipEntry("shaders/final.fsh"));
        }
        console = Launcher.start(game, Files.createDirectories(game.resolve("saves/world")));
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    @Test
    void starcatchersMinigameIsFittedIntoTheWindow() {
        // At 480 by 270 the minigame fits as configured: centred, scale 1; at 320 by 200 it shrinks to 0.79 and moves up.
        List<String> shown = run("bite", "screen", "window 320 200", "screen", "window 480 270", "key escape").stream()
                .filter(line -> line.startsWith("[texture] starcatcher:textures/gui/minigame/background.png")).toList();
        // Only draws of the minigame background texture are compared, one line per draw.
        assertEquals(List.of("[texture] starcatcher:textures/gui/minigame/background.png 69,19 320,261",
                "[texture] starcatcher:textures/gui/minigame/background.png 24.3,4 223.5,196"), shown);
    }

    @Test
    void starcatchersTournamentMovesBelowTheBossBarsAndBack() {
        // Without boss bars the tournament panel is filled from x 280, the configured offset.
        List<String> plain = run("join alex", "tick", "key escape", "tournament Spring Cup", "tick", "hud");
        assertTrue(plain.containsAll(List.of("[hud] fill 280,44 461,196 80000000", "[hud] text TOURNAMENT")), plain::toString);
        // Two bars reserve the top down to y 41: its place is too close, so it moves below the footer's reserve, shrunk to fit.
        List<String> barred = run("/bossbar add primalrealms:storm \"Storm front\"", "/bossbar set primalrealms:storm players @a",
                "/bossbar add primalrealms:drums \"Jungle drums\"", "/bossbar set primalrealms:drums players @a", "tick", "hud");
        assertTrue(barred.contains("[hud] fill 4,87 157.6,216 80000000"), barred::toString);
        List<String> cleared = run("/bossbar remove primalrealms:storm", "/bossbar remove primalrealms:drums", "tick", "hud");
        // With both bars removed, the panel returns to its configured place.
        assertTrue(cleared.contains("[hud] fill 280,44 461,196 80000000"), cleared::toString);
        // alex leaves, so the shared game has no joined player afterwards.
        run("leave alex");
    }

    @Test
    void starcatchersAndMacawsRenderersAreRegisteredAsSetupWork() {
        // Each entity must report a NoopRenderer with a shadow of 0.
        for (String entity : List.of("starcatcher:bobber", "starcatcher:fish", "starcatcher:bottle", "starcatcher:chest", "starcatcher:net",
                "mcwfurnitures:chair_seat", "mcwfurnitures:stool_seat", "mcwfurnitures:bench_seat"))
            assertEquals(List.of("[renderer] " + entity + " NoopRenderer shadow 0.0"), run("renderer " + entity));
    }

    @Test
    void jeiHoldsStarcatchersInfoWithoutTheEmptyList() {
        // The output must be exactly these three entries, one per item, in this order.
        assertEquals(List.of("[jei] [minecraft:sweet_berries] Bait: fish bite sooner.", "[jei] [minecraft:melon_slice] Bait for river fish.",
                "[jei] [minecraft:glass_bottle] Fished up with a message inside."), run("jei"));
    }

    @Test
    void theOctopusReadsASpritePixelAsAbgr() {
        // The expected ABGR value is the sprite's ARGB value with its red and blue bytes swapped:
        // FF6B4A2F becomes FF2F4A6B.
        assertEquals(List.of("[octopus] primalrealms:entity/capuchin_monkey 5,5 ABGR FF2F4A6B (sprite ARGB FF6B4A2F)"),
                run("octopus primalrealms:entity/capuchin_monkey 5 5"));
    }

    @Test
    void theSeasonSyncReachesALiveClientAndIsDroppedAfterItLeft() {
        // Joining bea produces a season cycle line for her client.
        assertTrue(run("join bea").stream().anyMatch(line -> line.startsWith("[season] bea's client: season cycle at ")));
        // After bea leaves, the season command prints only the line saying the local client
        // handled the sync after leaving.
        assertEquals(List.of("[game] bea left", "[game] the local client handled a season sync after it left"), run("leave bea", "season"));
    }

    @Test
    void irisDrawsTheGrayscalePolygonOffsetTextAsTheGrayscaleText() {
        // The iris output must include this mapping of the grayscale polygon offset text pipeline.
        assertTrue(run("iris").contains("[iris] minecraft:pipeline/text_grayscale_polygon_offset TEXT_INTENSITY, shadow SHADOW_TEXT_INTENSITY"));
    }
}
