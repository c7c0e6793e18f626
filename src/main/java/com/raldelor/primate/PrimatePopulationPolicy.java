/*
 * Parses the population policy bytes into an immutable record: a revision label, a cap per
 * dimension id and three shared limits, each range-checked, with malformed input surfacing as
 * IOException.
 */
package com.raldelor.primate;

import static com.raldelor.ecology.DimensionModeJson.integer;
import static com.raldelor.ecology.DimensionModeJson.object;
import static com.raldelor.ecology.DimensionModeJson.text;

import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.ecology.HabitatRegistry;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The world's primate population policy ({@code <world>/primalrealms/primate-population.json}):
 * {"schemaVersion":1,"revision":"r1","dimensionCaps":{"minecraft:overworld":24},
 * "limits":{"totalPerRegion":8,"group":4,"birthCooldownTicks":1200}}. Only dimensions with a cap
 * get primate births or natural adds.
 */
public record PrimatePopulationPolicy(String revision, Map<HabitatRegistry.Id, Integer> dimensionCaps, Limits limits) {
    /**
     * MAX_BYTES bounds the policy file both here and in the lifetime slot's readers;
     * MAX_DIMENSIONS bounds the entries of dimensionCaps.
     */
    static final int MAX_BYTES = 16_384, MAX_DIMENSIONS = 64;
    /**
     * 1 to 64 characters starting with a letter or digit: "r1" passes, "-r1" or "r 1" fails.
     */
    private static final Pattern REVISION = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");

    /** Primates per 512-block region, per group (one species within 16 blocks), and server ticks between births in one dimension. */
    public record Limits(int totalPerRegion, int group, int birthCooldownTicks) {}

    public static PrimatePopulationPolicy parse(byte[] raw) throws IOException {
        try {
            Map<String, Object> root = object(DimensionModeJson.tree(raw, new DimensionModeJson.Limits(MAX_BYTES, 8, Integer.MAX_VALUE, Integer.MAX_VALUE)),
                    "Root", Set.of("schemaVersion", "revision", "dimensionCaps", "limits"));
            integer(root.get("schemaVersion"), "schemaVersion", 1, 1);
            String revision = text(root.get("revision"), "revision");
            if (!REVISION.matcher(revision).matches()) throw new IOException("Invalid population revision: " + revision);
            // Called with a null name set, unlike the fixed-field objects, as its names are
            // dimension ids.
            Map<String, Object> caps = object(root.get("dimensionCaps"), "dimensionCaps", null);
            // Both an empty map and one over 64 entries are refused.
            if (caps.isEmpty() || caps.size() > MAX_DIMENSIONS) throw new IOException("dimensionCaps must list 1.." + MAX_DIMENSIONS + " dimensions");
            Map<HabitatRegistry.Id, Integer> dimensionCaps = new LinkedHashMap<>();
            for (String dimension : caps.keySet()) {
                // put returns the earlier value, so two keys parsing to an equal Id are refused;
                // each cap is 1 to 4096, so the int cast cannot truncate.
                if (dimensionCaps.put(HabitatRegistry.Id.parse(dimension), (int) integer(caps.get(dimension), dimension, 1, 4096)) != null)
                    throw new IOException("Dimension capped twice: " + dimension);
            }
            Map<String, Object> limits = object(root.get("limits"), "limits", Set.of("totalPerRegion", "group", "birthCooldownTicks"));
            // Map.copyOf makes the caps unmodifiable. The cooldown may be 0, which lets births in
            // a dimension follow each other without waiting; the other two limits start at 1.
            return new PrimatePopulationPolicy(revision, Map.copyOf(dimensionCaps), new Limits(
                    (int) integer(limits.get("totalPerRegion"), "totalPerRegion", 1, 4096), (int) integer(limits.get("group"), "group", 1, 64),
                    (int) integer(limits.get("birthCooldownTicks"), "birthCooldownTicks", 0, 1_728_000)));
        } catch (IllegalArgumentException invalid) {
            // IllegalArgumentException from the parsing helpers is rewrapped; an IOException
            // thrown above propagates unchanged.
            throw new IOException("Invalid primate population policy", invalid);
        }
    }
}
