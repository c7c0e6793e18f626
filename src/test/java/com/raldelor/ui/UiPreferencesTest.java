/*
 * Checks that settings written by one UiPreferences are read back unchanged by a new one on the
 * same file, and that a file with one bad line (an unknown style, head scale 1360, an unknown key
 * or expression) gives the defaults and a fixed error.
 */
package com.raldelor.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UiPreferencesTest {
    @Test
    void settingsSurviveARestartAndABadFileLeavesTheDefaultsWithAnError(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/primalrealms-ui.properties");
        WardrobeSettings chosen = WardrobeSettings.DEFAULT.withStyleId("temple_gold").withPresentation(WardrobeSettings.Presentation.GIRL)
                .withHighContrast(true).withExpression(WardrobeSettings.Expression.SLEEPY).withHeadScaleMilli(1350);
        new UiPreferences(file).update(chosen);
        UiPreferences restarted = new UiPreferences(file);
        assertEquals(chosen, restarted.get());
        assertEquals("", restarted.error());
        // Each file is overwritten with just that line, so every case checks one bad value on its
        // own.
        for (String bad : new String[] {"style=golden", "headScaleMilli=1360", "bow=yes", "expression=ANGRY"}) {
            Files.writeString(file, bad);
            UiPreferences refused = new UiPreferences(file);
            assertEquals(WardrobeSettings.DEFAULT, refused.get(), bad);
            assertEquals("Settings could not be read; defaults in use.", refused.error(), bad);
        }
    }
}
