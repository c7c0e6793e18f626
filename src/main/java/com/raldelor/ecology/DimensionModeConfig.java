package com.raldelor.ecology;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One world's dimension → realm mode map; a config replaces it only with a newer revision. */
public final class DimensionModeConfig {
    public enum Status { ACCEPTED, REJECTED }

    /** One line of the file's dimensions object, unchecked. */
    public record Entry(String dimension, String mode) {}

    /** A dimension-modes.json as read; reload checks it. */
    public record Config(long revision, String worldBinding, List<Entry> entries) {
        public Config {
            entries = List.copyOf(entries);
        }
    }

    /** The published map; revision 0 and no dimensions before the first accepted config. */
    public record Active(long revision, Map<HabitatRegistry.Id, EcologyPolicy.Mode> modes) {
        /** UNKNOWN for a dimension the map does not name. */
        public EcologyPolicy.Mode resolve(HabitatRegistry.Id dimension) {
            return modes.getOrDefault(dimension, EcologyPolicy.Mode.UNKNOWN);
        }
    }

    /** The outcome and the map active after it (the previous one unless accepted). */
    public record Reload(Status status, Active active, String reason) {}

    private final String worldBinding;
    private final int maxDimensions;
    private Active active = new Active(0L, Map.of());

    public DimensionModeConfig(String worldBinding, int maxDimensions) {
        if (worldBinding == null || worldBinding.isBlank() || maxDimensions < 1) {
            throw new IllegalArgumentException("Explicit world binding and dimension bound required");
        }
        this.worldBinding = worldBinding;
        this.maxDimensions = maxDimensions;
    }

    synchronized Active active() {
        return active;
    }

    /**
     * Accepts a config bound to this world, with a revision above the active one, at most maxDimensions
     * entries, each a distinct dimension among the given ones mapped to PVE, PVP or TRAINER.
     */
    public synchronized Reload reload(Config config, Set<HabitatRegistry.Id> dimensions) {
        if (config == null) return refused("Missing dimension mode config");
        if (!worldBinding.equals(config.worldBinding())) return refused("Dimension modes are bound to another world: " + config.worldBinding());
        if (config.revision() <= active.revision()) return refused("Dimension mode revision must advance past " + active.revision());
        if (config.entries().size() > maxDimensions) return refused("More than " + maxDimensions + " dimensions");
        Map<HabitatRegistry.Id, EcologyPolicy.Mode> modes = new HashMap<>();
        for (Entry entry : config.entries()) {
            HabitatRegistry.Id dimension;
            EcologyPolicy.Mode mode;
            try {
                dimension = HabitatRegistry.Id.parse(entry.dimension());
                mode = EcologyPolicy.configured(entry.mode());
            } catch (IllegalArgumentException | NullPointerException invalid) {
                return refused("Invalid dimension mode entry " + entry);
            }
            if (!dimensions.contains(dimension)) return refused("Dimension not present: " + dimension);
            if (modes.put(dimension, mode) != null) return refused("Duplicate dimension: " + dimension);
        }
        active = new Active(config.revision(), Map.copyOf(modes));
        return new Reload(Status.ACCEPTED, active, "Dimension modes accepted");
    }

    private Reload refused(String reason) {
        return new Reload(Status.REJECTED, active, reason);
    }
}
