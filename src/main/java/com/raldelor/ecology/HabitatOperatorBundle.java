package com.raldelor.ecology;

import com.raldelor.primate.PrimateEngine;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A world's operator habitat bundle: {@code primalrealms/habitat-operator.json} with {@code dimension-modes.json}. */
public final class HabitatOperatorBundle {
    private HabitatOperatorBundle() {}

    static final HabitatJson.Limits HABITAT_LIMITS = new HabitatJson.Limits(65_536, 6, 32, 16, 16, 8, 256, 2);
    static final DimensionModeJson.Limits MODE_LIMITS = new DimensionModeJson.Limits(16_384, 4, 64, 256);
    static final HabitatRegistry.Limits REGISTRY_LIMITS = new HabitatRegistry.Limits(32, 4_096, 16);
    static final int MODE_DIMENSIONS = 64;
    static final int QUERY_POSITIONS = 16;

    /**
     * Empty when the world has no habitat-operator.json; then dimension-modes.json is required too.
     * world must be the world folder's real path. The primate engine (null when primates are off) and
     * the encounter configuration are the server's; no check here depends on them.
     */
    public static Optional<HabitatStartupSlot.Installation> read(Path world, PrimateEngine primates,
            Optional<EncounterServerStartup.Config> encounters) throws IOException {
        Optional<byte[]> bytes = DimensionModeJson.readOptional(world, "habitat-operator.json",
                new DimensionModeJson.Limits(HABITAT_LIMITS.maxBytes(), 1, 1, 1));
        if (bytes.isEmpty()) return Optional.empty();
        HabitatJson.OperatorDocument habitat = HabitatJson.parseOperator(bytes.get(), HABITAT_LIMITS);
        validateOriginalRules(habitat.proposedRules());
        DimensionModeConfig.Config modes = DimensionModeJson.read(world, world.resolve("primalrealms").resolve("dimension-modes.json"), MODE_LIMITS);
        Map<HabitatRegistry.Id, Set<HabitatRegistry.Id>> affinities = new HashMap<>();
        for (HabitatRegistry.RuleDto rule : habitat.proposedRules()) {
            Set<HabitatRegistry.Id> tags = new HashSet<>();
            for (HabitatRegistry.SelectorDto selector : rule.selectors()) {
                if ("BIOME_TAG".equals(selector.kind())) tags.add(HabitatRegistry.Id.parse(selector.id()));
            }
            affinities.put(HabitatRegistry.Id.parse(rule.id()), Set.copyOf(tags));
        }
        return Optional.of(new HabitatStartupSlot.Installation(affinities, new HabitatRuntime.Inputs(world,
                world.getFileName().toString(), MODE_DIMENSIONS, REGISTRY_LIMITS, QUERY_POSITIONS), habitat, modes));
    }

    /**
     * The catalog-free checks of the rules as the operator wrote them: distinct rule ids; namespaced ids;
     * category QUIET, FRIENDLY or DANGER; exactly one mode, PVE, PVP or TRAINER, and TRAINER only for
     * QUIET rules; distinct entities; one or more distinct BIOME or BIOME_TAG selectors; a budget, if
     * any, with weight 1..100, count 1..64 and groups 1 ≤ minGroup ≤ maxGroup ≤ 16.
     */
    public static void validateOriginalRules(List<HabitatRegistry.RuleDto> rules) throws IOException {
        Set<HabitatRegistry.Id> ids = new HashSet<>();
        for (HabitatRegistry.RuleDto rule : rules) {
            if (!ids.add(HabitatRegistry.Id.parse(rule.id()))) throw new IOException("Duplicate habitat rule id: " + rule.id());
            HabitatRegistry.Id.parse(rule.dimension());
            if (!Set.of("QUIET", "FRIENDLY", "DANGER").contains(rule.category())) throw new IOException("Unknown habitat category: " + rule.category());
            if (rule.modes().size() != 1) throw new IOException("Habitat rule needs exactly one mode: " + rule.id());
            if (EcologyPolicy.configured(rule.modes().getFirst()) == EcologyPolicy.Mode.TRAINER && !"QUIET".equals(rule.category())) {
                throw new IOException("Original survival species cannot enter Trainer mode: " + rule.id());
            }
            if (Set.copyOf(rule.entities().stream().map(HabitatRegistry.Id::parse).toList()).size() != rule.entities().size()
                    || rule.selectors().isEmpty() || Set.copyOf(rule.selectors()).size() != rule.selectors().size()) {
                throw new IOException("Duplicate entities or selectors, or no selector: " + rule.id());
            }
            for (HabitatRegistry.SelectorDto selector : rule.selectors()) {
                HabitatRegistry.Id.parse(selector.id());
                if (!Set.of("BIOME", "BIOME_TAG").contains(selector.kind())) throw new IOException("Unknown habitat selector kind: " + selector.kind());
            }
            HabitatRegistry.BudgetDto budget = rule.budget();
            if (budget != null && (budget.weight() < 1 || budget.weight() > 100 || budget.count() < 1 || budget.count() > 64
                    || budget.minGroup() < 1 || budget.maxGroup() < budget.minGroup() || budget.maxGroup() > 16)) {
                throw new IOException("Habitat budget out of bounds: " + rule.id());
            }
        }
    }
}
