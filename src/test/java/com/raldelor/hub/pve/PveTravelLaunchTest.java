/*
 * Starts the launcher's dedicated server against a temporary game folder and drives it through a
 * console function that maps a command line to its output lines. The ordered tests share that
 * console and the player state it leaves behind. The first test sends a player through the gate to
 * a new adventure, saves a home and returns to it. The second blocks that home with a hazard and
 * stops the server. The third sets up a fresh world whose hazard list lacks one required block and
 * expects the start to fail.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hubvisuals.client.HubEffectSession;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * PvE travel as the launcher runs it: the dedicated server of the reviewed modpack, on a world set up from docs/examples.
 * A held start holds the mod for the rest of the process (as the launcher exits), so it comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PveTravelLaunchTest {
    @TempDir static Path game;
    /**
     * The first test sets this and the second uses it, which is why the order annotations matter.
     */
    static Function<String, List<String>> console;

    /** The reviewed modpack installed in the game folder, and the primates configured. */
    public static void install(Path game) throws IOException {
        // The sample files are read through paths relative to the working directory, so the tests
        // must run from the project folder.
        Files.copy(Path.of("docs/examples/reviewed-modpack.toml"), Files.createDirectories(game.resolve("mods")).resolve("reviewed-modpack.toml"));
        Files.copy(Path.of("docs/examples/primate-species.json"), Files.createDirectories(game.resolve("config/primalrealms")).resolve("primate-species.json"));
    }

    /** A world folder with the hub, the nether and the example policy files: PvE travel on. */
    public static Path world(Path world) throws IOException {
        for (String dimension : List.of("minecraft/the_nether", "primalrealms/hub")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        Path policies = Files.createDirectories(world.resolve("primalrealms"));
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "survival.json", "pve-travel.json"))
            Files.copy(Path.of("docs/examples", name), policies.resolve(name));
        Files.copy(Path.of("docs/examples/primate-interactions-dedicated.json"), policies.resolve("primate-interactions.json"));
        Files.copy(Path.of("docs/examples/primalrealms-hub.json"), Files.createDirectories(world.resolve("serverconfig")).resolve("primalrealms-hub.json"));
        return world;
    }

    @BeforeAll
    static void installed() throws IOException { install(game); }

    static List<String> run(String... lines) {
        // Each line goes to the console in turn. Lines that return null add nothing, and the rest
        // are flattened in order.
        return Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).toList();
    }

    /**
     * The first line of the status output, compared as text to tell where the player is.
     */
    static String status() { return run("status").getFirst(); }

    @Test
    @Order(1)
    void theGateTakesAPlayerOnANewAdventureThenToTheSavedHome() throws IOException, InterruptedException {
        console = Launcher.start(game, world(game.resolve("world")), true);
        // Fills the gate's plane with surface glass before using one of its blocks, so the use
        // lands on glass and opens the travel screen.
        List<String> offered = run("join alex", "tp -699.5 243 691.5 primalrealms:hub", "/fill -706 235 689 -694 251 689 primalrealms_hub:pve_surface_glass",
                "tick 3", "key escape", "use -700 244 689", "screen", "click New adventure", "screen"); // Escape closes the first-join cosmetic prompt
        assertTrue(offered.containsAll(List.of("[use] primalrealms_hub:pve_surface_glass south taken by a mod", "[widget] My PvE home (inactive)",
                "[widget] New adventure", "[widget] Stay in Hub", "[text] Choose New adventure. Save a home later with /primalrealms sethome.",
                "[text] Preparing a safe PvE destination...")), offered::toString);
        // Five ticks later no screen is open and the player is in the overworld.
        assertEquals("[screen] none", run("tick 5", "screen").getLast());
        String landed = status();
        assertTrue(landed.contains(" in minecraft:overworld"), landed);
        Thread.sleep(HubEffectSession.CADENCE_NANOS / 1_000_000 + 100); // the hub client asks for its context again after half a second
        assertTrue(run("tick 2", "hud").contains("[hud] text PvE Expedition"));

        assertTrue(run("/primalrealms sethome").contains("[chat] PvE home saved. This is a travel point, not a land claim."));
        // Returns to the hub and runs 100 ticks before using the gate again. The status afterwards
        // must match the landing where the home was saved.
        run("/primalrealms hub", "tp -699.5 243 691.5 primalrealms:hub", "tick 100", "use -700 244 689", "click My PvE home", "tick 5");
        assertEquals(landed, status());
    }

    /** Goes on from the job above: alex at the saved home. */
    @Test
    @Order(2)
    void aHazardBlockBesideTheHomeRefusesTheTrip() {
        String home = status();
        // Places a hazard block from the modpack one block along x from the player standing at the
        // home.
        List<String> refused = run("/setblock ~1 ~ ~ biomesoplenty:bramble", "/primalrealms hub", "tp -699.5 243 691.5 primalrealms:hub", "tick 100",
                "use -700 244 689", "click My PvE home", "tick 5", "screen");
        assertTrue(refused.contains("[text] Safety or access checks refused travel. Ask staff to review this"), refused::toString);
        // The trip is refused, so the player stays in the hub instead of reaching the home.
        assertNotEquals(home, status());
        run("stop");
    }

    @Test
    @Order(3)
    void aLandingReviewWithoutOneOfTheModpacksHazardBlocksHoldsTheStart() throws IOException {
        Path world = world(game.resolve("stoveless/world"));
        // Deletes one required block id, together with the comma and space that follow it, from
        // the copied policy text.
        Files.writeString(world.resolve("primalrealms/pve-travel.json"), Files.readString(world.resolve("primalrealms/pve-travel.json")).replace("\"farmersdelight:stove\", ", ""));
        String held = assertThrows(IOException.class, () -> Launcher.start(game, world, true)).getMessage();
        assertTrue(held.endsWith("Complete reviewed landing hazard set required"), held);
    }
}
