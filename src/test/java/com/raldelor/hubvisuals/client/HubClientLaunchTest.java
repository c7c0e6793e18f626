/*
 * Launches the dedicated server once for the class with no player in the hub. Each test then joins
 * alex, acts and leaves, reading the client's effects session, particle output, scene submissions
 * and HUD. Setup rewrites the hub config to a region around the gate, fills the gate's glass and
 * lamp rows and places two frame anchors. The tests expect the hub context with its region, gate
 * sparks and frame quads only from the open anchor. They also expect a PvE accent that hides on
 * pause, and a reset on level change and logout.
 */
package com.raldelor.hubvisuals.client;

import static java.util.stream.Collectors.counting;
import static java.util.stream.Collectors.groupingBy;
import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.PveTravelLaunchTest;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/**
 * The hub's client side as the launcher runs it, in a hub around the PvE gate (its 230 surface cells filled) with two PvE
 * frame anchors: one whose frame cell is in the gate's glass, one whose cell is open. The server is the dedicated one of the
 * reviewed modpack with PvE travel on, so the overworld is a PvE realm.
 */
class HubClientLaunchTest {
    @TempDir static Path dir;
    static Function<String, List<String>> console;

    @BeforeAll
    static void start() throws IOException {
        PveTravelLaunchTest.install(dir);
        Path world = PveTravelLaunchTest.world(dir.resolve("world"));
        // Replaces the example hub config with one whose bounds enclose the gate and whose spawn
        // is at -700, 240, 700. Its flags forbid pvp, block changes, hostile spawns and explosion
        // damage.
        Files.writeString(world.resolve("serverconfig/primalrealms-hub.json"), """
                {"dimension": "primalrealms:hub", "bounds": {"min_x": -730, "min_y": 200, "min_z": 660, "max_x": -670, "max_y": 300, "max_z": 720},
                 "spawn_anchor": {"x": -700, "y": 240, "z": 700}, "flags": {"allow_pvp": false, "allow_block_modification": false,
                 "allow_hostile_spawns": false, "allow_explosion_damage": false, "clear_negative_effects": true}}""");
        console = Launcher.start(dir, world, true);
        // 13 by 17 glass cells plus a 9-cell lamp row make 221 + 9 = 230 surface cells. Alex
        // leaves at the end so that each test starts with a join.
        run("join alex", "tp -699.5 240 695.5 primalrealms:hub", "/fill -706 235 689 -694 251 689 primalrealms_hub:pve_surface_glass",
                "/fill -704 252 689 -696 252 689 primalrealms_hub:pve_surface_lamp", "/setblock -700 280 688 primalrealms_hub:pve_frame_anchor",
                "/setblock -710 280 700 primalrealms_hub:pve_frame_anchor", "leave alex");
    }

    static List<String> run(String... lines) {
        return Arrays.stream(lines).map(console).filter(Objects::nonNull).flatMap(List::stream).toList();
    }

    /** Joins alex after the session's request cadence (half a second) has passed, so the first tick asks again. */
    static void join(String... then) throws InterruptedException {
        run("join alex");
        Thread.sleep(HubEffectSession.CADENCE_NANOS / 1_000_000 + 100);
        run(then);
    }

    @Test
    void inTheHubTheServerGrantsTheHubAndTheFilledGateSparksEveryFiveTicks() throws InterruptedException {
        join("tp -699.5 240 695.5 primalrealms:hub");
        List<String> lines = run("tick 12", "effects", "leave alex");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[effects] Snapshot[state=ACTIVE, ") && line.endsWith("observing Context[kind=HUB, "
                + "dimension=primalrealms:hub, region=Region[dimension=primalrealms:hub, minX=-730, minY=200, minZ=660, maxX=-670, maxY=300, maxZ=720]]")), lines::toString);
        Map<Long, Long> sparks = lines.stream().filter(line -> line.startsWith("[particle] primalrealms_hub:hub_gate_spark made at tick "))
                .peek(line -> assertTrue(line.contains(": primalrealms:hub_gate_spark at ") && line.contains("colour 0.12 0.94 0.87"), line))
                .collect(groupingBy(line -> Long.parseLong(line.split(" ")[5].replace(":", "")), counting()));
        assertFalse(sparks.isEmpty(), lines::toString);
        // Every tick with sparks must be a multiple of five and carry exactly two of them.
        sparks.forEach((tick, count) -> assertTrue(tick % 5 == 0 && count == 2, sparks::toString));
    }

    @Test
    void anAnchorSubmitsItsFrameWhereNoNativeBlockOwnsTheFramesCell() throws InterruptedException {
        join("tp -699.5 240 695.5 primalrealms:hub");
        List<String> scene = run("tick", "scene", "leave alex");
        // The anchor at -710, 280, 700 submits a solid frame of six quads, while the one at -700,
        // 280, 688 submits nothing.
        assertTrue(scene.containsAll(List.of("[scene] primalrealms_hub:pve_frame_anchor at -710, 280, 700: primalrealms_hub_frame_solid 6 quads",
                "[scene] primalrealms_hub:pve_frame_anchor at -700, 280, 688: nothing")), scene::toString);
    }

    @Test
    void inAPveRealmTheHudShowsTheExpeditionAccentWhileNoScreenIsOpen() throws InterruptedException {
        join("tp 0.5 -60 0.5 minecraft:overworld"); // alex was saved in the hub
        List<String> pve = run("tick 3", "key escape", "tick", "effects", "hud"); // Escape defers the first-join cosmetic prompt
        assertTrue(pve.stream().anyMatch(line -> line.endsWith("observing Context[kind=PVE, dimension=minecraft:overworld, region=null]")), pve::toString);
        assertTrue(pve.contains("[hud] text PvE Expedition"), pve::toString);
        // Pausing removes the accent from the HUD.
        assertFalse(run("pause", "tick", "hud", "leave alex").contains("[hud] text PvE Expedition"));
    }

    @Test
    void theSessionResetsWhenTheClientLevelIsReplacedAndOnLogout() throws InterruptedException {
        join("tp -699.5 240 695.5 primalrealms:hub", "tick 2");
        // List.of receives both runs already done, so the overworld teleport and its effects query
        // happen first, and then the ticks and logout. Each output must include the OFF snapshot
        // for a disconnect, with no handles left.
        for (List<String> reset : List.of(run("tp 0.5 -60 0.5 minecraft:overworld", "effects"), run("tick 2", "leave alex", "effects")))
            assertTrue(reset.stream().anyMatch(line -> line.startsWith("[effects] Snapshot[state=OFF, reason=DISCONNECTED, activeHandles=0, "
                    + "retainedCleanupHandles=0, observationPresent=false")), reset::toString);
    }
}
