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

/** The HUD clear of boss bars (the tab list, Jade's tooltip) and the layouts fitted to small windows. */
class HudAndWindowJobsTest {
    static final String PACK = "Canopy-Lights-and-Shadows-1.2.zip";
    @TempDir static Path dir;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws Exception {
        Files.createFile(Files.createDirectories(dir.resolve("resourcepacks")).resolve(PACK));
        Files.writeString(Files.createDirectories(dir.resolve("mods")).resolve("jade.toml"), "[[mods]]\nmodId = \"jade\"\nversion = \"26.3.5+neoforge\"\n");
        console = Launcher.start(dir, Files.createDirectories(dir.resolve("saves/world")));
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).flatMap(line -> console.apply(line).stream()).toList();
    }

    static final String[] TWO_BARS = {"/bossbar add primalrealms:storm \"Storm front\"", "/bossbar set primalrealms:storm players @a",
            "/bossbar add primalrealms:drums \"Jungle drums\"", "/bossbar set primalrealms:drums players @a", "tick", "hud",
            "/bossbar remove primalrealms:storm", "/bossbar remove primalrealms:drums"};

    @Test
    void theTabListMovesBelowTheBossBars() {
        List<String> plain = run("join alex", "tick", "key escape", "join bea", "as alex", "playerlist on", "tick", "hud");
        assertTrue(plain.contains("[hud] fill 160,9 320,28 B0142430"), plain::toString);
        // Bars at y 12 and 31 (5 high): the reserve ends 5 below the lowest; TabBossClearance.fit(41, 270, 2 rows) is scale 1, y + 37.
        List<String> barred = run(TWO_BARS);
        assertTrue(barred.containsAll(List.of("[hud] fill 149,31 331,36 FF3F1F3F", "[hud] fill 160,46 320,65 B0142430", "[hud] fill 161,56 319,64 30FFD565")), barred::toString);
        run("playerlist off", "leave bea", "leave alex");
    }

    @Test
    void jadesTooltipIsPushedBelowTheBossBars() {
        List<String> plain = run("join cleo", "tick", "key escape", "look 90", "tick", "hud");
        assertTrue(plain.containsAll(List.of("[hud] fill 173,1 307,18 E0100010", "[hud] text minecraft:grass_block")), plain::toString);
        // Nine pixels of margin and one below the lowest bar's bottom (36).
        assertTrue(run(TWO_BARS).contains("[hud] fill 173,46 307,63 E0100010"));
        run("leave cleo");
    }

    @Test
    void thePackListsAndTheModListFitA400WideWindow() {
        List<String> packs = run("title", "click Settings", "click Resource Packs...", "window 400 270", "screen", "window 480 270", "screen", "key escape", "key escape");
        // The pack lists narrow to 187 pixels, so their text is cut at 144 instead of 157.
        assertEquals(List.of("[text] Canopy-Lights-and-Shadow", "[text] Canopy-Lights-and-Shadows-"), packs.stream().filter(line -> line.startsWith("[text] Canopy")).toList());
        List<String> mods = run("click Mods", "click Primal Realms Cosmetics", "window 400 270", "screen", "window 480 270", "screen", "key escape");
        // The details panel narrows from 250 to 217 pixels.
        assertEquals(List.of("[text] Each player's BlockMonkey choice,", "[text] Each player's BlockMonkey choice, kept"),
                mods.stream().filter(line -> line.startsWith("[text] Each")).toList());
    }
}
