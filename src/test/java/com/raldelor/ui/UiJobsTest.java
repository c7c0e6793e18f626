/*
 * Starts a game on a temporary folder holding options.txt, the HUD pack file and a world with a
 * hub dimension, then checks that one tick moves the managed HUD pack above mod_resources in the
 * selected packs and rewrites options.txt to match.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

/** The UI's client jobs. */
class UiJobsTest {
    static final String HUD = "file/PrimalRealms-v102-SmoothHUD.zip";
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // The HUD starts below mod_resources, so the tick has work to do.
        Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"" + HUD + "\",\"mod_resources\"]\n");
        // substring(5) drops "file/", which leaves the pack's file name in resourcepacks.
        Files.createFile(Files.createDirectories(dir.resolve("resourcepacks")).resolve(HUD.substring(5)));
        // Three getParent calls climb from hub back to saves/world.
        Path world = Files.createDirectories(dir.resolve("saves/world/dimensions/primalrealms/hub")).getParent().getParent().getParent();
        game = Game.start(dir, world);
    }

    static List<String> run(String... lines) {
        for (String line : lines) game.console(line);
        return Console.drain();
    }

    @Test
    void theManagedHudPackIsMovedAboveTheModResources() throws Exception {
        run("tick");
        assertEquals(List.of("vanilla", "mod_resources", HUD), List.copyOf(Minecraft.getInstance().getResourcePackRepository().getSelectedIds()));
        assertEquals("resourcePacks:[\"vanilla\",\"mod_resources\",\"" + HUD + "\"]", Files.readAllLines(dir.resolve("options.txt")).getFirst());
    }
}
