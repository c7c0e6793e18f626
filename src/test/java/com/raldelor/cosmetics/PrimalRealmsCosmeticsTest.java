/*
 * Checks how CosmeticChoice.parse accepts styles and presentations, then drives a world through
 * Launcher.start to follow cosmetic choices from alex's wardrobe page to bea's sync payloads and
 * to the world's cosmetics.txt. Every line that run returns is also appended to the shared printed
 * list, which the second test later filters for bea's payloads. status runs its commands, then
 * reads the wardrobe screen and returns the line right after the fixed hint text. The server is
 * stopped and restarted on the same world to show that the saved choice returns.
 */
package com.raldelor.cosmetics;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.cosmetics.CosmeticPackets.Sync;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class PrimalRealmsCosmeticsTest {
    @Test
    void stylesArePlainPathSegmentsAndPresentationsTheirWireNames() {
        // A lowercase style with a digit and underscore and the wire name "female" parse to the
        // FEMALE presentation.
        assertEquals(new CosmeticChoice("jungle_2", CosmeticChoice.Presentation.FEMALE), CosmeticChoice.parse("jungle_2", "female").orElseThrow());
        // Refused: an uppercase letter, an empty style, a slash, a 65-character style, and the
        // presentation written "Male".
        for (String[] refused : new String[][] {{"Jungle", "male"}, {"", "male"}, {"a/b", "male"}, {"a".repeat(65), "male"}, {"jungle", "Male"}})
            assertTrue(CosmeticChoice.parse(refused[0], refused[1]).isEmpty(), refused[0] + " " + refused[1]);
    }

    static Function<String, List<String>> console;
    /**
     * Never cleared; it keeps every line from every run call so that later assertions can look
     * back over the whole test.
     */
    static final List<String> printed = new ArrayList<>();

    static List<String> run(String... lines) {
        List<String> out = Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).toList();
        printed.addAll(out);
        return out;
    }

    /** The answer alex's client (the local one) shows on its wardrobe page after these lines. */
    static String status(String... lines) {
        run(lines);
        List<String> page = run("screen");
        // The answer is the line directly after the hint text, so the page must contain that text
        // for the index to point at the status.
        return page.get(page.indexOf("[text] Edits export locally; Equip saves the source skin.") + 1);
    }

    @Test
    void choicesAreCheckedRateLimitedSharedAndKeptForTheWorld(@TempDir Path dir) throws Exception {
        Path world = Files.createDirectories(dir.resolve("saves/world"));
        console = Launcher.start(dir, world);
        // The offline-mode player UUIDs, made from "OfflinePlayer:" plus the name.
        UUID alex = UUID.nameUUIDFromBytes("OfflinePlayer:alex".getBytes(StandardCharsets.UTF_8)), bea = UUID.nameUUIDFromBytes("OfflinePlayer:bea".getBytes(StandardCharsets.UTF_8));
        // Right after joining, alex's client shows the first-cosmetic screen.
        assertTrue(run("join alex", "join bea", "tick", "screen").contains("[screen] com.raldelor.ui.FirstCosmeticScreen \"Choose your BlockMonkey\""), "NEW prompts");
        // NEW, then ACCEPTED (another skin than the wardrobe's), INVALID, RATE_LIMITED and ACCEPTED, as alex's client shows them.
        assertEquals(List.of("[text] Choose your first BlockMonkey.", "[text] Selection changed. Press Equip to apply.",
                "[text] Selection was refused. Choose a catalogue skin again.", "[text] Server selection: RATE_LIMITED", "[text] Equipped and saved on this server."),
                List.of(status("click Choose a BlockMonkey"), status("skin jungle female"), status("skin Jungle female"), status("skin default male"),
                        status("tick " + PrimalRealmsCosmetics.CHANGE_TICKS, "skin default male")));
        run("leave alex");
        // Bea gets her own NEW entry, then alex's two accepted choices, and an empty SYNC when
        // alex leaves; the refused and rate-limited picks send bea nothing.
        assertEquals(List.of(new Sync(bea, "", "", "NEW"), new Sync(alex, "jungle", "female", "SYNC"), new Sync(alex, "default", "male", "SYNC"),
                new Sync(alex, "", "", "SYNC")).stream().map(sync -> "[payload bea] " + sync).toList(),
                printed.stream().filter(line -> line.startsWith("[payload bea]")).toList());
        // The file keeps only alex's last accepted choice as one "uuid style presentation" line;
        // leaving does not remove it.
        assertEquals(alex + " default male\n", Files.readString(world.resolve("primalrealms/cosmetics.txt")));

        run("stop");
        console = Launcher.start(dir, world);
        // After the restart, bea receives alex's saved choice as soon as both have joined.
        assertTrue(run("join alex", "join bea").contains("[payload bea] " + new Sync(alex, "default", "male", "SYNC")));
        // Opening Select Skin from the pause menu reports the choice restored from the server.
        assertEquals("[text] Server cosmetic restored.", status("pause", "click Select Skin"));
    }
}
