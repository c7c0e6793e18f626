/*
 * Turns the operator's habitat bytes into rule DTOs within the given limits. Parsing checks shape,
 * sizes and the number of distinct dimensions, not meaning. The result is an OperatorDocument that
 * bind pins to the revision of a READY catalog snapshot. forCatalog then gives a ConfigDto only
 * for a snapshot of that same revision.
 */
package com.raldelor.ecology;

import static com.raldelor.ecology.DimensionModeJson.array;
import static com.raldelor.ecology.DimensionModeJson.integer;
import static com.raldelor.ecology.DimensionModeJson.object;
import static com.raldelor.ecology.DimensionModeJson.text;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The operator's {@code <world>/primalrealms/habitat-operator.json}: {@code {"revision": n, "rules": [rule...]}},
 * a rule being {@code {"id", "dimension", "category", "modes": [..], "entities": [..], "selectors":
 * [{"kind", "id"}..], "budget": {"weight", "count", "minGroup", "maxGroup"}}} (budget optional). The
 * proposal is bound to the current biome/tag catalog before the registry takes it.
 */
public final class HabitatJson {
    private HabitatJson() {}

    private static final Set<String> RULE = Set.of("id", "dimension", "category", "modes", "entities", "selectors", "budget");

    /** Bytes, nesting depth, rules, entities and selectors per rule, distinct dimensions, characters per string, modes per rule. */
    public record Limits(int maxBytes, int maxDepth, int maxRules, int maxEntities, int maxSelectors,
                         int maxDimensions, int maxStringLength, int maxModes) {}

    /** The operator's rules as proposed, not yet checked against a catalog. */
    public record OperatorDocument(long revision, List<HabitatRegistry.RuleDto> proposedRules) {
        /** Pins the proposal to a ready catalog capture. */
        public Document bind(HabitatRegistry.CatalogSnapshot catalog) throws IOException {
            // A null snapshot or one not READY is refused, so a proposal is never pinned to a
            // catalog that is still loading or has failed.
            if (catalog == null || catalog.state() != HabitatRegistry.CatalogState.READY) {
                throw new IOException("Habitat document needs a ready catalog");
            }
            return new Document(revision, proposedRules, catalog.revision());
        }
    }

    /** A proposal pinned to one catalog revision. */
    public record Document(long revision, List<HabitatRegistry.RuleDto> rules, long catalogRevision) {
        public HabitatRegistry.ConfigDto forCatalog(HabitatRegistry.CatalogSnapshot catalog) throws IOException {
            // A catalog that has moved to another revision since bind is refused, and the document
            // has to be bound again.
            if (catalog == null || catalog.revision() != catalogRevision) {
                throw new IOException("Habitat document is bound to catalog revision " + catalogRevision);
            }
            return new HabitatRegistry.ConfigDto(revision, rules);
        }
    }

    public static OperatorDocument parseOperator(byte[] raw, Limits limits) throws IOException {
        // The generic tree reader gets one entry limit for every container. It is the largest of
        // the rule field count and the list limits, so the tree parse never refuses a list the
        // specific checks below allow. For example, 7 fields, 64 rules, 3 modes, 32 entities and
        // 16 selectors give 64.
        int entries = Math.max(RULE.size(), Math.max(Math.max(limits.maxRules(), limits.maxModes()),
                Math.max(limits.maxEntities(), limits.maxSelectors())));
        Map<String, Object> root = object(DimensionModeJson.tree(raw, new DimensionModeJson.Limits(
                limits.maxBytes(), limits.maxDepth(), entries, limits.maxStringLength())), "habitat document", Set.of("revision", "rules"));
        List<HabitatRegistry.RuleDto> rules = new ArrayList<>();
        Set<String> dimensions = new HashSet<>();
        for (Object item : array(root.get("rules"), "rules", limits.maxRules())) {
            Map<String, Object> rule = object(item, "rule", RULE);
            List<HabitatRegistry.SelectorDto> selectors = new ArrayList<>();
            for (Object selector : array(rule.get("selectors"), "selectors", limits.maxSelectors())) {
                Map<String, Object> fields = object(selector, "selector", Set.of("kind", "id"));
                selectors.add(new HabitatRegistry.SelectorDto(text(fields.get("kind"), "kind"), text(fields.get("id"), "selector id")));
            }
            // Stays null when the rule has no budget. A budget that is present needs all four
            // fields, each fitting an int.
            HabitatRegistry.BudgetDto budget = null;
            if (rule.containsKey("budget")) {
                Map<String, Object> fields = object(rule.get("budget"), "budget", Set.of("weight", "count", "minGroup", "maxGroup"));
                budget = new HabitatRegistry.BudgetDto(small(fields.get("weight"), "weight"), small(fields.get("count"), "count"),
                        small(fields.get("minGroup"), "minGroup"), small(fields.get("maxGroup"), "maxGroup"));
            }
            String dimension = text(rule.get("dimension"), "dimension");
            // Counts distinct dimensions across all rules. The limit is checked only after every
            // rule has been read.
            dimensions.add(dimension);
            rules.add(new HabitatRegistry.RuleDto(text(rule.get("id"), "rule id"), dimension, text(rule.get("category"), "category"),
                    texts(array(rule.get("modes"), "modes", limits.maxModes())),
                    texts(array(rule.get("entities"), "entities", limits.maxEntities())), selectors, budget));
        }
        // With maxDimensions 2, rules naming overworld, nether, overworld and end give 3 distinct
        // dimensions, so the document is refused.
        if (dimensions.size() > limits.maxDimensions()) throw new IOException("Habitat rules name more than " + limits.maxDimensions() + " dimensions");
        // The revision is read last and is not range-checked here.
        return new OperatorDocument(integer(root.get("revision"), "revision"), rules);
    }

    private static List<String> texts(List<Object> values) throws IOException {
        List<String> texts = new ArrayList<>();
        for (Object value : values) texts.add(text(value, "entry"));
        return texts;
    }

    private static int small(Object value, String what) throws IOException {
        long number = integer(value, what);
        // The int cast round trip refuses values outside the int range. For example, 3000000000
        // casts to -1294967296, which is not equal, so it is refused.
        if (number != (int) number) throw new IOException(what + " out of range");
        return (int) number;
    }
}
