/*
 * Checks a proposed new-world policy bundle of five named JSON files against the runtime cohort of
 * mods, packs and dimensions, throwing IOException at the first inconsistency and returning
 * normally when all checks pass. It checks, in order: cohort equality, the exact file set, the
 * dimension mapping, survival binding, population dimensions, and interaction binding. It then
 * checks each habitat rule against the mapped modes and population budgets, and finally that two
 * named friendly entities are present. The world folder name serves as the binding each
 * world-bound file must repeat. IllegalArgumentException and NullPointerException are wrapped into
 * IOException, so callers see one failure type.
 */
package com.raldelor.ecology;

import com.raldelor.primate.PrimateInteractionPolicy;
import com.raldelor.primate.PrimatePopulationPolicy;
import com.raldelor.survival.SurvivalConfigJson;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Validates all new-world stores against one explicit runtime cohort. */
public final class NewWorldBundleValidator {
    private NewWorldBundleValidator() {}

    /**
     * Components are copied into immutable collections, and all three must be non-empty.
     */
    public record Cohort(Map<String, String> mods,
                         Set<String> packs,
                         Set<HabitatRegistry.Id> dimensions) {
        public Cohort {
            mods = Map.copyOf(mods);
            packs = Set.copyOf(packs);
            dimensions = Set.copyOf(dimensions);
            if (mods.isEmpty() || packs.isEmpty()
                    || dimensions.isEmpty()) {
                throw new IllegalArgumentException(
                        "Explicit cohort required");
            }
        }
    }

    /**
     * Turns a missing file into IOException instead of a null byte array.
     */
    private static byte[] required(Map<String, byte[]> files,
                                   String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            throw new IOException("Complete new-world bundle required");
        }
        return bytes;
    }

    public static void validate(Path worldRoot,
                                Map<String, byte[]> files,
                                Cohort carried,
                                Cohort installed)
            throws IOException {
        try {
            // The bundle's carried cohort must equal the installed one component by component.
            if (!carried.equals(installed)) {
                throw new IOException("Runtime differs from the explicitly authorised pack cohort");
            }
            // Exactly these five names; one extra or missing file refuses the bundle.
            if (!files.keySet().equals(Set.of(
                    "survival.json", "dimension-modes.json",
                    "habitat-operator.json", "primate-population.json",
                    "primate-interactions.json"))) {
                throw new IOException("Unexpected/incomplete new-world policy bundle");
            }
            // A root path has no file name, and the resulting NullPointerException is wrapped by
            // the catch below.
            String binding = worldRoot.getFileName().toString();
            DimensionModeConfig.Config modeConfig = DimensionModeJson.parse(
                    required(files, "dimension-modes.json"),
                    HabitatOperatorBundle.MODE_LIMITS);
            // Modes are reloaded against the installed dimensions and must be accepted with at
            // least one mapped dimension.
            DimensionModeConfig.Reload modes = new DimensionModeConfig(
                    binding, HabitatOperatorBundle.MODE_DIMENSIONS).reload(modeConfig, installed.dimensions());
            if (modes.status() != DimensionModeConfig.Status.ACCEPTED
                    || modes.active().modes().isEmpty()) {
                throw new IOException("New-world dimension mapping invalid");
            }
            var survival = SurvivalConfigJson.parse(
                    required(files, "survival.json"));
            if (!binding.equals(survival.worldBinding())
                    || survival.service().thermalRecoveryByRealm() == null
                    || survival.service().health() == null) {
                throw new IOException("Complete world-bound survival/thermal configuration required");
            }
            var population = PrimatePopulationPolicy.parse(
                    required(files, "primate-population.json"));
            // Population caps may only name dimensions that have a mode.
            if (!modes.active().modes().keySet().containsAll(
                    population.dimensionCaps().keySet())) {
                throw new IOException("Population references an unmapped dimension");
            }
            var interactions = PrimateInteractionPolicy.parse(
                    required(files, "primate-interactions.json"));
            // Interactions must name this world and exactly the carried mods and packs.
            if (!binding.equals(interactions.worldBinding())
                    || !interactions.expectedMods().equals(carried.mods())
                    || !interactions.expectedPacks().equals(carried.packs())) {
                throw new IOException("World/cohort interaction binding differs");
            }
            HabitatJson.OperatorDocument habitatProposal = HabitatJson.parseOperator(
                    required(files, "habitat-operator.json"), HabitatOperatorBundle.HABITAT_LIMITS);
            HabitatOperatorBundle.validateOriginalRules(habitatProposal.proposedRules());
            Set<HabitatRegistry.Id> ids = new HashSet<>();
            Set<String> friendlyEntities = new HashSet<>();
            // Each rule needs a unique id, a mapped dimension, and exactly one mode name equal to
            // that dimension's mode. With dimension mode M, ["M"] passes, while ["M","M"] fails on
            // size even though its set matches.
            for (HabitatRegistry.RuleDto rule : habitatProposal.proposedRules()) {
                HabitatRegistry.Id dimension =
                        HabitatRegistry.Id.parse(rule.dimension());
                EcologyPolicy.Mode whole = modes.active().modes().get(dimension);
                if (!ids.add(HabitatRegistry.Id.parse(rule.id()))
                        || whole == null || rule.modes().size() != 1
                        || !Set.copyOf(rule.modes())
                        .equals(Set.of(whole.name()))) {
                    throw new IOException("Habitat rule has duplicate id or differs from dimension mode");
                }
                // A budget needs a cap for its dimension; count between 1 and both the cap and the
                // per-region total; and group sizes with 1 ≤ min ≤ max ≤ group limit. With cap 10
                // and per-region total 8, count 9 is refused.
                if (rule.budget() != null) {
                    var budget = rule.budget();
                    Integer cap = population.dimensionCaps().get(dimension);
                    if (cap == null || budget.count() < 1
                            || budget.count() > cap
                            || budget.count() > population.limits().totalPerRegion()
                            || budget.minGroup() < 1
                            || budget.maxGroup() < budget.minGroup()
                            || budget.maxGroup() > population.limits().group()) {
                        throw new IOException("Habitat/population count or group budget differs");
                    }
                }
                // Friendly rules need population enrollment for their dimension, and their
                // entities are pooled for the final check.
                if ("FRIENDLY".equals(rule.category())) {
                    if (!population.dimensionCaps()
                            .containsKey(dimension)) {
                        throw new IOException(
                                "Friendly habitat lacks population enrollment");
                    }
                    friendlyEntities.addAll(rule.entities());
                }
            }
            // The pooled friendly entities across all rules must include both named primates.
            if (!friendlyEntities.containsAll(Set.of(
                    "primalrealms:capuchin_monkey",
                    "primalrealms:gorilla"))) {
                throw new IOException(
                        "Preset must preserve both original natural primates");
            }
        } catch (IllegalArgumentException | NullPointerException invalid) {
            throw new IOException("Invalid new-world policy/cohort proposal",
                    invalid);
        }
    }
}
