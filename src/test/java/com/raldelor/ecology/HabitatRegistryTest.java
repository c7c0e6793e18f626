/*
 * Tests HabitatRegistry reloads and the checks on the operator habitat file. The example document
 * is parsed, bound to a catalog snapshot and turned into a config for that catalog; the registry
 * accepts it only against a READY catalog and only with a newer, non-overlapping revision. A
 * refused reload keeps the active object, and a PENDING catalog gives HELD instead of REJECTED.
 * validateOriginalRules and parseOperator reject rule lists and JSON edits that the registry
 * cannot hold.
 */
package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.Test;

class HabitatRegistryTest {
    static final HabitatRegistry.Id JUNGLE = HabitatRegistry.Id.parse("minecraft:jungle");
    static final HabitatRegistry.Id PLAINS = HabitatRegistry.Id.parse("minecraft:plains");

    static HabitatJson.OperatorDocument example() throws IOException {
        // The example is parsed under the operator bundle's limits.
        return HabitatJson.parseOperator(Files.readAllBytes(Path.of("docs/examples/habitat-operator.json")), HabitatOperatorBundle.HABITAT_LIMITS);
    }

    static HabitatRegistry.CatalogSnapshot catalog(HabitatRegistry.CatalogState state, Set<HabitatRegistry.Id> jungleTag) {
        // Catalog revision 3 with the biomes jungle and plains, and the tag minecraft:is_jungle
        // holding the given set.
        return new HabitatRegistry.CatalogSnapshot(state, 3L, Set.of(JUNGLE, PLAINS),
                Map.of(HabitatRegistry.Id.parse("minecraft:is_jungle"), jungleTag));
    }

    static HabitatRegistry.RuleDto rule(HabitatRegistry.RuleDto base, String category, String mode, HabitatRegistry.BudgetDto budget) {
        // Copies a rule, changing only its category, giving a single mode, and setting a budget.
        return new HabitatRegistry.RuleDto(base.id(), base.dimension(), category, List.of(mode), base.entities(), base.selectors(), budget);
    }

    @Test
    void exampleResolvesAgainstTheCatalogOnlyAsANewerNonOverlappingRevision() throws IOException {
        HabitatRegistry.CatalogSnapshot ready = catalog(HabitatRegistry.CatalogState.READY, Set.of(JUNGLE));
        HabitatRegistry registry = new HabitatRegistry(() -> ready, HabitatOperatorBundle.REGISTRY_LIMITS);
        // Binds the document to the catalog and builds the config for that same catalog; with
        // another catalog revision forCatalog throws.
        HabitatRegistry.ConfigDto config = example().bind(ready).forCatalog(ready);
        HabitatRegistry.Reload accepted = registry.reload(config);
        assertEquals(HabitatRegistry.Verdict.ACCEPTED, accepted.verdict(), accepted.reason());
        // The active config records catalog revision 3.
        assertEquals(3L, accepted.active().catalogRevision());
        HabitatRegistry.Rule primates = registry.snapshot().rules().getFirst();
        // The first rule's biomes come out as the set {jungle} and its modes as {PVE}.
        assertEquals(Set.of(JUNGLE), primates.biomes());
        assertEquals(Set.of(EcologyPolicy.Mode.PVE), primates.modes());
        // Reloading the same config again is refused, because its revision does not advance.
        assertEquals(HabitatRegistry.Verdict.REJECTED, registry.reload(config).verdict()); // revision not advancing

        List<HabitatRegistry.RuleDto> rules = config.rules();
        // A second rule that also selects plains in the overworld, put next to the example's
        // second rule, is refused as an overlap.
        HabitatRegistry.RuleDto overlap = new HabitatRegistry.RuleDto("primalrealms:more_plains", "minecraft:overworld", "QUIET",
                List.of("PVE"), List.of(), List.of(new HabitatRegistry.SelectorDto("BIOME", "minecraft:plains")), null);
        // Names a biome tag the catalog does not contain.
        HabitatRegistry.RuleDto missingTag = new HabitatRegistry.RuleDto("primalrealms:forest", "minecraft:overworld", "DANGER",
                List.of("PVE"), List.of(), List.of(new HabitatRegistry.SelectorDto("BIOME_TAG", "minecraft:is_forest")), null);
        for (List<HabitatRegistry.RuleDto> refused : List.of(List.of(rules.get(1), overlap), List.of(missingTag))) {
            HabitatRegistry.Reload reload = registry.reload(new HabitatRegistry.ConfigDto(2, refused));
            assertEquals(HabitatRegistry.Verdict.REJECTED, reload.verdict());
            // The active object stays the accepted one after each refusal.
            assertSame(accepted.active(), reload.active());
        }
        HabitatRegistry.CatalogSnapshot pending = catalog(HabitatRegistry.CatalogState.PENDING, Set.of(JUNGLE));
        // Against a PENDING catalog the same config is HELD, not rejected.
        assertEquals(HabitatRegistry.Verdict.HELD, new HabitatRegistry(() -> pending, HabitatOperatorBundle.REGISTRY_LIMITS)
                .reload(config).verdict());
        // Binding to a pending catalog throws.
        assertThrows(IOException.class, () -> example().bind(pending));
        HabitatRegistry.CatalogSnapshot drifted = new HabitatRegistry.CatalogSnapshot(HabitatRegistry.CatalogState.READY, 4L, Set.of(), Map.of());
        // A config bound to revision 3 is refused for a catalog at revision 4.
        assertThrows(IOException.class, () -> example().bind(ready).forCatalog(drifted));
    }

    @Test
    void originalRulesAndOperatorJsonRefuseWhatTheRegistryCannotHold() throws IOException {
        HabitatRegistry.RuleDto base = example().proposedRules().getFirst();
        HabitatRegistry.BudgetDto budget = base.budget();
        // Refused: a duplicate rule, the category WILD, TRAINER mode on a FRIENDLY rule, the
        // budget (10, 4, 3, 2), and a STRUCTURE selector.
        for (List<HabitatRegistry.RuleDto> refused : List.of(
                List.of(base, base),
                List.of(rule(base, "WILD", "PVE", budget)),
                List.of(rule(base, "FRIENDLY", "TRAINER", budget)),
                List.of(rule(base, "FRIENDLY", "PVE", new HabitatRegistry.BudgetDto(10, 4, 3, 2))),
                List.of(new HabitatRegistry.RuleDto(base.id(), base.dimension(), "QUIET", List.of("PVE"), List.of(),
                        List.of(new HabitatRegistry.SelectorDto("STRUCTURE", "minecraft:jungle_temple")), null)))) {
            // Any exception counts as a refusal here.
            assertThrows(Exception.class, () -> HabitatOperatorBundle.validateOriginalRules(refused), refused.toString());
        }
        // TRAINER is accepted on a QUIET rule without a budget.
        HabitatOperatorBundle.validateOriginalRules(List.of(rule(base, "QUIET", "TRAINER", null)));
        String json = Files.readString(Path.of("docs/examples/habitat-operator.json"));
        // Edits to the example JSON: the budget key renamed, a count given as a string, and three
        // modes instead of one.
        for (UnaryOperator<String> edit : List.<UnaryOperator<String>>of(
                text -> text.replace("\"budget\"", "\"budgets\""),
                text -> text.replace("\"count\": 4", "\"count\": \"4\""),
                text -> text.replace("[\"PVE\"]", "[\"PVE\", \"PVP\", \"TRAINER\"]"))) {
            byte[] bytes = edit.apply(json).getBytes();
            assertThrows(IOException.class, () -> HabitatJson.parseOperator(bytes, HabitatOperatorBundle.HABITAT_LIMITS));
        }
    }
}
