/*
 * Tests how DimensionModeConfig accepts and refuses mode reloads, and how DimensionModeJson reads
 * the world's dimension-modes.json. A reload gets a parsed Config and the set of loaded
 * dimensions, and its result carries a status, a reason and the active mapping. A refused reload
 * keeps the active mapping object it had. The read takes the world root, the file and size limits,
 * and throws IOException for files reached through symbolic links, files over the limit and JSON
 * that is not strict.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimensionModeConfigTest {
    /**
     * The first limit bounds the size of a read; the read with 64 there fails on the example file.
     */
    static final DimensionModeJson.Limits LIMITS = new DimensionModeJson.Limits(16_384, 4, 64, 256);
    static final HabitatRegistry.Id OVERWORLD = HabitatRegistry.Id.parse("minecraft:overworld");
    /**
     * The dimensions a reload treats as loaded; minecraft:the_end is left out so that a mode for
     * it is refused.
     */
    static final Set<HabitatRegistry.Id> LOADED = Set.of(OVERWORLD,
            HabitatRegistry.Id.parse("primalrealms:hub"), HabitatRegistry.Id.parse("minecraft:the_nether"));

    static DimensionModeConfig.Config config(long revision, String binding, String... entries) {
        List<DimensionModeConfig.Entry> list = new java.util.ArrayList<>();
        // Entries come as dimension and mode pairs; an odd count throws on entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) list.add(new DimensionModeConfig.Entry(entries[i], entries[i + 1]));
        return new DimensionModeConfig.Config(revision, binding, list);
    }

    @Test
    void acceptsTheExampleThenOnlyANewerValidRevision(@TempDir Path temp) throws IOException {
        // The root is taken as its real path so that the world folder itself has no symbolic link
        // in it, since the read refuses linked paths.
        Path world = Files.createDirectories(temp.resolve("world/primalrealms")).getParent().toRealPath();
        Path file = Files.copy(Path.of("docs/examples/dimension-modes.json"), world.resolve("primalrealms/dimension-modes.json"));
        // "world" is the binding a config must carry to be accepted.
        DimensionModeConfig modes = new DimensionModeConfig("world", 64);
        // The example file has revision 1, as the later read shows.
        DimensionModeConfig.Reload accepted = modes.reload(DimensionModeJson.read(world, file, LIMITS), LOADED);
        assertEquals(DimensionModeConfig.Status.ACCEPTED, accepted.status(), accepted.reason());
        assertEquals(EcologyPolicy.Mode.PVP, accepted.active().resolve(HabitatRegistry.Id.parse("minecraft:the_nether")));
        // A dimension the file does not list resolves to UNKNOWN.
        assertEquals(EcologyPolicy.Mode.UNKNOWN, accepted.active().resolve(HabitatRegistry.Id.parse("minecraft:the_end")));
        for (DimensionModeConfig.Config refused : List.of(
                config(1, "world", "minecraft:overworld", "PVP"),          // revision not advancing
                config(2, "other", "minecraft:overworld", "PVP"),          // wrong world binding
                config(2, "world", "minecraft:overworld", "WILD"),         // unknown mode
                config(2, "world", "minecraft:overworld", "PVP", "minecraft:overworld", "PVE"), // duplicate dimension
                config(2, "world", "minecraft:the_end", "PVP"))) {         // not loaded
            DimensionModeConfig.Reload reload = modes.reload(refused, LOADED);
            assertEquals(DimensionModeConfig.Status.REJECTED, reload.status(), refused.toString());
            // A refused reload leaves the very same active object in place.
            assertSame(accepted.active(), reload.active());
        }
        // Revision 2 is still accepted after five refused revision-2 attempts, so refusals do not
        // advance the revision.
        assertEquals(EcologyPolicy.Mode.PVP, modes.reload(config(2, "world", "minecraft:overworld", "PVP"), LOADED)
                .active().resolve(OVERWORLD));
    }

    @Test
    void readRefusesLinksOversizeAndLooseJson(@TempDir Path temp) throws IOException {
        Path world = Files.createDirectories(temp.resolve("world/primalrealms")).getParent().toRealPath();
        Path file = world.resolve("primalrealms/dimension-modes.json");
        Files.copy(Path.of("docs/examples/dimension-modes.json"), temp.resolve("elsewhere.json"));
        Files.createSymbolicLink(file, temp.resolve("elsewhere.json"));
        // The config path is a symbolic link to a file outside the world, and the read refuses it.
        assertThrows(IOException.class, () -> DimensionModeJson.read(world, file, LIMITS));
        Files.delete(file);
        Files.copy(temp.resolve("elsewhere.json"), file);
        // A regular copy of the same content is read, with revision 1.
        assertEquals(1, DimensionModeJson.read(world, file, LIMITS).revision());
        // The same file with a size limit of 64 is refused.
        assertThrows(IOException.class, () -> DimensionModeJson.read(world, file, new DimensionModeJson.Limits(64, 4, 64, 256)));
        Path other = Files.createDirectories(temp.resolve("other")).toRealPath();
        Files.createSymbolicLink(other.resolve("primalrealms"), world.resolve("primalrealms"));
        // A root whose primalrealms folder is a link into another world is refused, even though
        // the file behind it is valid.
        assertThrows(IOException.class, () -> DimensionModeJson.read(other, other.resolve("primalrealms/dimension-modes.json"), LIMITS));
        for (String loose : List.of(
                "{\"revision\":1,\"worldBinding\":\"world\",\"dimensions\":{\"minecraft:overworld\":\"PVE\",\"minecraft:overworld\":\"PVP\"}}",
                "{\"revision\":1,\"worldBinding\":\"world\",\"dimensions\":{},\"extra\":true}",
                "{\"revision\":1,\"worldBinding\":\"world\",\"dimensions\":{}} {}")) {
            // Refused by parse: a repeated dimension key, an unknown top-level field, and a second
            // JSON value after the document.
            assertThrows(IOException.class, () -> DimensionModeJson.parse(loose.getBytes(StandardCharsets.UTF_8), LIMITS), loose);
        }
    }
}
