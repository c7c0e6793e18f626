/*
 * Checks the primate policy parsers against the example files in docs/examples: each example must
 * parse to known values, and each altered copy must throw IOException. refused runs one parser
 * over every altered document and names the document in the failure message, and PolicyParser lets
 * the static parse methods be passed by reference. The last test reads both world files through
 * PrimateNaturalLifetimeSlot, built over a MinecraftServer on a temporary world.
 */
package com.raldelor.primate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ecology.HabitatRegistry;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.MainThread;

class PrimatePolicyFilesTest {
    static String example(String name) throws IOException { return Files.readString(Path.of("docs/examples", name)); }

    static void refused(List<String> documents, PolicyParser parser) {
        for (String document : documents) assertThrows(IOException.class, () -> parser.parse(document.getBytes(UTF_8)), document);
    }

    interface PolicyParser { Object parse(byte[] raw) throws IOException; }

    @Test
    void speciesFileAcceptedAndRefused(@TempDir Path dir) throws IOException {
        String valid = example("primate-species.json");
        Path file = Files.writeString(dir.resolve("primate-species.json"), valid);
        PrimateSpeciesConfig config = PrimateSpeciesJson.read(file);
        assertEquals(1, config.revision());
        assertEquals(new PrimateSpeciesConfig.Species(1.4F, 1.9F, 60, 0.22, Identifier.parse("minecraft:melon_slice")), config.species().get(PrimateEngine.Species.GORILLA));
        // A missing file surfaces as NoSuchFileException rather than as an empty config.
        assertThrows(NoSuchFileException.class, () -> PrimateSpeciesJson.read(dir.resolve("absent.json")));
        // Each copy breaks one rule: an unknown species key, a zero in place of 60.0, a duplicated
        // revision key, a leading byte order mark, trailing content, an item name that is not an
        // id, schemaVersion 2, and a species without its food entry.
        refused(List.of(valid.replace("\"gorilla\"", "\"orangutan\""), valid.replace("60.0", "0"), valid.replace("\"revision\": 1", "\"revision\": 1, \"revision\": 2"),
                "\uFEFF" + valid, valid + "{}", valid.replace("minecraft:melon_slice", "Melon Slice"), valid.replace("\"schemaVersion\": 1", "\"schemaVersion\": 2"),
                valid.replace(", \"food\": \"minecraft:sweet_berries\"", "")), PrimateSpeciesJson::parse);
    }

    @Test
    void populationFileAcceptedAndRefused() throws IOException {
        String valid = example("primate-population.json");
        PrimatePopulationPolicy policy = PrimatePopulationPolicy.parse(valid.getBytes(UTF_8));
        assertEquals(new PrimatePopulationPolicy("r1", Map.of(HabitatRegistry.Id.parse("minecraft:overworld"), 6), new PrimatePopulationPolicy.Limits(4, 3, 1200)), policy);
        // Each copy breaks one rule: a cap of 0, a dimension without a namespace, a revision with
        // a space, a group of 65, no birthCooldownTicks, and an empty caps map.
        refused(List.of(valid.replace("6}", "0}"), valid.replace("\"minecraft:overworld\"", "\"overworld\""), valid.replace("\"r1\"", "\"r 1\""),
                valid.replace("\"group\": 3", "\"group\": 65"), valid.replace(", \"birthCooldownTicks\": 1200", ""), valid.replace("{\"minecraft:overworld\": 6}", "{}")),
                PrimatePopulationPolicy::parse);
    }

    /** The slot reads both world files: absent ones leave the policy off, a foreign world binding is refused. */
    @Test
    void interactionFileAcceptedAbsentAndRefusedThroughTheSlot(@TempDir Path dir) throws IOException {
        // world is the parent of the created primalrealms folder, so both files live in
        // world/primalrealms.
        Path world = Files.createDirectories(dir.toRealPath().resolve("world/primalrealms")).getParent();
        MinecraftServer server = new MinecraftServer(world, new Commands(), new MainThread("Server thread"));
        PrimateNaturalLifetimeSlot empty = new PrimateNaturalLifetimeSlot(server, world.resolve("primalrealms"));
        // With neither file present, both policies are empty rather than an error.
        assertTrue(empty.policy().isEmpty() && empty.interactionPolicy().isEmpty());
        for (String name : List.of("primate-population.json", "primate-interactions.json")) Files.writeString(world.resolve("primalrealms").resolve(name), example(name));
        PrimateNaturalLifetimeSlot slot = new PrimateNaturalLifetimeSlot(server, world.resolve("primalrealms"));
        assertEquals("r1", slot.policy().orElseThrow().revision());
        assertEquals(Map.of("primalrealms", "0.1.0", "primalrealms_cosmetics", "0.1.0", "primalrealms_hub", "0.1.0", "primalrealms_ui", "0.1.0"), slot.interactionPolicy().orElseThrow().expectedMods());
        // Replacing the quoted word world with other in the interactions file makes the slot
        // constructor throw.
        Files.writeString(world.resolve("primalrealms/primate-interactions.json"), example("primate-interactions.json").replace("\"world\"", "\"other\""));
        assertThrows(IOException.class, () -> new PrimateNaturalLifetimeSlot(server, world.resolve("primalrealms")));
        // An extra claims field before scope is refused the same way.
        Files.writeString(world.resolve("primalrealms/primate-interactions.json"), example("primate-interactions.json").replace("\"scope\"", "\"claims\": 1, \"scope\""));
        assertThrows(IOException.class, () -> new PrimateNaturalLifetimeSlot(server, world.resolve("primalrealms")));
    }
}
