/*
 * Starts a Game without the Iris mod and opens the Graphics Quality screen twice, once from the
 * title menu and once from the pause menu after joining a world. It then checks the console
 * output: the preset buttons and Apply are listed as inactive, Back is active, and a text line
 * says shader support is not installed.
 */
package com.raldelor.graphics.quality;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class GraphicsQualityClientTest {
    @Test
    void theTitleAndPauseMenusOpenTheScreenWhichWithoutIrisOffersNothing(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir, Files.createDirectories(dir.resolve("saves/world")));
        // Each "screen" command prints the open screen's header line followed by its widgets and
        // text.
        for (String line : List.of("title", "click Graphics Quality", "screen", "click Back", "join alex", "pause", "click Graphics Quality", "screen")) game.console(line);
        List<String> shown = Console.drain();
        List<String> quality = List.of("[screen] com.raldelor.graphics.quality.GraphicsQualityScreen \"Graphics Quality\"", "[widget] Light (inactive)",
                "[widget] High Quality (inactive)", "[widget] Shaders Off (inactive)", "[widget] Apply (inactive)", "[widget] Back");
        // Exactly two header lines shows that both the title and the pause menu opened the screen.
        assertEquals(2, shown.stream().filter(quality.getFirst()::equals).count(), shown::toString);
        assertTrue(shown.containsAll(quality) && shown.contains("[text] Shader support is not installed"), shown::toString);
        game.stop();
    }
}
