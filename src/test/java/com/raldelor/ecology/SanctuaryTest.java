/*
 * Checks the sanctuary box config parser and the runtime guard built on it. The first test parses
 * BOX, then feeds the parser variants of it that each change one thing and must be rejected with
 * IOException. The second test writes BOX into a fresh world's primalrealms folder, starts a Game
 * and sends console commands. It checks that breaks and places inside the box are refused while
 * the game runs, that the guard lifts after stop, and that a box naming a dimension the game does
 * not load makes start fail.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

class SanctuaryTest {
    /**
     * BOX spans x and z from 0 to 4 and y from -64 to -50; the position checks below rely on these
     * bounds.
     */
    static final String BOX = """
            {"revision": 3, "enabled": true, "dimension": "minecraft:overworld",
             "min": {"x": 0, "y": -64, "z": 0}, "max": {"x": 4, "y": -50, "z": 4}}""";

    @Test
    void configRefusals() throws IOException {
        SanctuaryConfig config = SanctuaryConfig.parse(BOX.getBytes(StandardCharsets.UTF_8));
        // List.equals compares boxed values, so revision must come back as a Long (3L) and the Y
        // bounds as Integers; a revision of Integer 3 would not match.
        assertEquals(List.of(3L, -64, -50), List.of(config.revision(), config.minY(), config.maxY()));
        // 64 characters is the length of a SHA-256 digest written in hex.
        assertEquals(64, config.sha256().length());
        // The variants in order: max x below min x, max x far out, revision zero, a non-boolean
        // enabled, a dimension with no namespace, a fractional coordinate, an unknown key, and a
        // missing min x.
        for (String refused : List.of(BOX.replace("\"x\": 4", "\"x\": -1"), BOX.replace("\"x\": 4", "\"x\": 5000"),
                BOX.replace("\"revision\": 3", "\"revision\": 0"), BOX.replace("true", "1"),
                BOX.replace("minecraft:overworld", "overworld"), BOX.replace("\"z\": 4", "\"z\": 4.5"),
                BOX.replace("\"enabled\"", "\"radius\": 3, \"enabled\""), BOX.replace("{\"x\": 0,", "{"))) {
            // The variant's own text is the failure message, so a variant that wrongly parses can
            // be told apart from the others.
            assertThrows(IOException.class, () -> SanctuaryConfig.parse(refused.getBytes(StandardCharsets.UTF_8)), refused);
        }
    }

    @Test
    void theBoxIsProtectedWhileStartedAndAnUnloadedDimensionIsRefused(@TempDir Path dir) throws Exception {
        Path world = Files.createDirectories(dir.resolve("saves/world"));
        Files.writeString(Files.createDirectories(world.resolve("primalrealms")).resolve("sanctuary.json"), BOX);
        Game game = Game.start(dir, world);
        MinecraftServer server = game.server();
        ServerLevel overworld = server.overworld();
        game.join("alex");
        // (4, -50, 0) is the top corner of the box, so the bounds are inclusive.
        assertTrue(SanctuaryRuntime.protectsBlock(overworld, new BlockPos(4, -50, 0)));
        // x 5 is one past max x, so this position is outside even though its y is inside.
        assertFalse(SanctuaryRuntime.protectsBlock(overworld, new BlockPos(5, -60, 0)));
        // Starting again on the server thread while already started must throw
        // IllegalStateException; call rethrows start's IOException unchecked so it fits inside the
        // lambda.
        assertThrows(IllegalStateException.class, () -> server.thread().call(() -> call(() -> SanctuaryRuntime.start(server))));
        // Draining first drops earlier output, so only the three commands below are counted.
        Console.drain();
        game.console("break 1 -61 1");
        game.console("place 2 -60 2 minecraft:stone");
        // x 6 lies outside the box, so this break goes through and reports the grass block.
        game.console("break 6 -61 1");
        List<String> lines = Console.drain();
        assertEquals(List.of("[game] break refused", "[game] place refused", "[game] broke minecraft:grass_block"),
                lines.stream().filter(line -> line.startsWith("[game]")).toList());
        // Each of the two refused actions sends the protection message once.
        assertEquals(2, lines.stream().filter(line -> line.endsWith("[Sanctuary] Blocks in the sanctuary are protected.")).count());

        game.stop();
        assertFalse(SanctuaryRuntime.protectsBlock(overworld, new BlockPos(1, -61, 1)));
        Files.writeString(world.resolve("primalrealms/sanctuary.json"), BOX.replace("minecraft:overworld", "primalrealms:hub"));
        // With the dimension not loaded, start itself fails, and the message says why.
        String refused = assertThrows(IOException.class, () -> Game.start(dir, world)).getMessage();
        assertTrue(refused.endsWith("Sanctuary dimension not loaded or box outside its build height"), refused);
    }

    /**
     * Io exists because Supplier cannot throw a checked IOException.
     */
    interface Io<T> { T get() throws IOException; }

    /**
     * Wraps IOException in UncheckedIOException so an IOException-throwing action can run where
     * checked exceptions are not allowed.
     */
    static <T> T call(Io<T> action) {
        try {
            return action.get();
        } catch (IOException failure) {
            throw new java.io.UncheckedIOException(failure);
        }
    }
}
