package com.raldelor.primate;

import com.raldelor.ecology.HabitatRegistry;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The world's primate population policy ({@code <world>/primalrealms/primate-population.json}):
 * {"schemaVersion":1,"revision":"r1","dimensionCaps":{"minecraft:overworld":24},
 * "limits":{"totalPerRegion":8,"group":4,"birthCooldownTicks":1200}}. Only dimensions with a cap
 * get primate births or natural adds.
 */
public record PrimatePopulationPolicy(String revision, Map<HabitatRegistry.Id, Integer> dimensionCaps, Limits limits) {
    static final int MAX_BYTES = 16_384, MAX_DIMENSIONS = 64;
    private static final Pattern REVISION = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");

    /** Primates per 512-block region, per group (one species within 16 blocks), and server ticks between births in one dimension. */
    public record Limits(int totalPerRegion, int group, int birthCooldownTicks) {}

    public static PrimatePopulationPolicy parse(byte[] raw) throws IOException {
        try {
            Map<String, Object> root = PrimateSpeciesJson.document(raw, MAX_BYTES);
            PrimateSpeciesJson.fields(root, "schemaVersion", "revision", "dimensionCaps", "limits");
            PrimateSpeciesJson.integer(root, "schemaVersion", 1, 1);
            String revision = PrimateSpeciesJson.text(root, "revision", 64);
            if (!REVISION.matcher(revision).matches()) throw new IOException("Invalid population revision: " + revision);
            Map<String, Object> caps = PrimateSpeciesJson.object(root, "dimensionCaps");
            if (caps.isEmpty() || caps.size() > MAX_DIMENSIONS) throw new IOException("dimensionCaps must list 1.." + MAX_DIMENSIONS + " dimensions");
            Map<HabitatRegistry.Id, Integer> dimensionCaps = new LinkedHashMap<>();
            for (String dimension : caps.keySet()) {
                if (dimensionCaps.put(HabitatRegistry.Id.parse(dimension), (int) PrimateSpeciesJson.integer(caps, dimension, 1, 4096)) != null)
                    throw new IOException("Dimension capped twice: " + dimension);
            }
            Map<String, Object> limits = PrimateSpeciesJson.object(root, "limits");
            PrimateSpeciesJson.fields(limits, "totalPerRegion", "group", "birthCooldownTicks");
            return new PrimatePopulationPolicy(revision, Map.copyOf(dimensionCaps), new Limits(
                    (int) PrimateSpeciesJson.integer(limits, "totalPerRegion", 1, 4096), (int) PrimateSpeciesJson.integer(limits, "group", 1, 64),
                    (int) PrimateSpeciesJson.integer(limits, "birthCooldownTicks", 0, 1_728_000)));
        } catch (IllegalArgumentException invalid) {
            throw new IOException("Invalid primate population policy", invalid);
        }
    }
}
