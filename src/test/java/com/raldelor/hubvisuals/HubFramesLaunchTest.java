/*
 * Starts a game on a fresh world and lists what the hub mod registered as blocks, block entity
 * types and particle types. It then places two hub blocks with a joined player and reads them
 * back.
 */
package com.raldelor.hubvisuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class HubFramesLaunchTest {
  @Test
  void gameStartsWithTheHubBlocksRegisteredAndPlaceable(@TempDir Path game) throws Exception {
    Game started = Game.start(game, Files.createDirectories(game.resolve("saves/world")));
    // Drains the startup output so only the registry answers are counted.
    Console.drain();
    started.console("registry block primalrealms_hub");
    started.console("registry block_entity_type primalrealms_hub");
    started.console("registry particle_type primalrealms_hub");
    List<String> registered = Console.drain();
    // Eleven entries are expected across the three registries queried.
    assertEquals(7 + 3 + 1, registered.size(), registered::toString);
    assertTrue(registered.contains("[registry minecraft:particle_type] primalrealms_hub:hub_gate_spark"));

    started.console("join alex");
    // Both blocks go on adjacent cells at y -60 and are read back at the same coordinates.
    started.console("/setblock 3 -60 4 primalrealms_hub:pve_surface_glass");
    started.console("/setblock 3 -60 5 primalrealms_hub:trainer_frame_anchor");
    started.console("block 3 -60 4");
    started.console("block 3 -60 5");
    List<String> placed = Console.drain();
    assertTrue(placed.contains("[block] minecraft:overworld 3, -60, 4 = primalrealms_hub:pve_surface_glass"), placed::toString);
    // The anchor block reads back with its block entity attached.
    assertTrue(placed.contains("[block] minecraft:overworld 3, -60, 5 = primalrealms_hub:trainer_frame_anchor with HubFrameAnchorBlockEntity"));
    started.stop();
  }
}
