package com.raldelor.ecology;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The habitat rules registry: the operator's rules resolved against the biome/tag catalog into
 * (dimension, biome, mode, category) habitats. A config replaces the active rules only with a newer
 * revision, against a ready catalog.
 */
public final class HabitatRegistry {
    /** A namespaced id as Minecraft writes them, {@code namespace:path}; the namespace is never implied. */
    public record Id(String namespace, String path) {
        private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+"), PATH = Pattern.compile("[a-z0-9_./-]+");

        public Id {
            if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
                throw new IllegalArgumentException("Invalid id " + namespace + ":" + path);
            }
        }

        public static Id parse(String text) {
            int colon = text.indexOf(':');
            if (colon < 0) throw new IllegalArgumentException("Namespaced id required: " + text);
            return new Id(text.substring(0, colon), text.substring(colon + 1));
        }

        @Override public String toString() {
            return namespace + ":" + path;
        }
    }

    /** kind BIOME names one biome, BIOME_TAG a biome tag. */
    public record SelectorDto(String kind, String id) {}

    public record BudgetDto(int weight, int count, int minGroup, int maxGroup) {}

    /** One rule as the operator wrote it; budget may be absent. */
    public record RuleDto(String id, String dimension, String category, List<String> modes,
                          List<String> entities, List<SelectorDto> selectors, BudgetDto budget) {
        public RuleDto {
            modes = List.copyOf(modes);
            entities = List.copyOf(entities);
            selectors = List.copyOf(selectors);
        }
    }

    public record ConfigDto(long revision, List<RuleDto> rules) {
        public ConfigDto {
            rules = List.copyOf(rules);
        }
    }

    /** Rules per config, resolved habitat index entries, positions per query batch. */
    public record Limits(int rules, int resolvedIndex, int batchQueries) {}

    public interface CatalogSource {
        CatalogSnapshot capture();
    }

    public enum CatalogState { PENDING, READY, CLOSED }

    /** Value only: equal captures mean an unchanged catalog. tags holds the tracked biome tags' members. */
    public record CatalogSnapshot(CatalogState state, long revision, Set<Id> biomes, Map<Id, Set<Id>> tags) {
        public CatalogSnapshot {
            biomes = Set.copyOf(biomes);
            tags = Map.copyOf(tags);
        }
    }

    public enum Verdict { ACCEPTED, REJECTED, HELD }

    /** A resolved rule; modes is the one realm mode it holds in, biomes what its selectors name. */
    public record Rule(Id dimension, String category, Set<EcologyPolicy.Mode> modes, List<Id> entities, Set<Id> biomes) {}

    /** The active rules, their revision and the catalog revision they were resolved against. */
    public record Snapshot(long revision, long catalogRevision, List<Rule> rules) {}

    /** The outcome and the rules active after it (the previous ones unless accepted). */
    public record Reload(Verdict verdict, Snapshot active, String reason) {}

    private record Habitat(Id dimension, Id biome, EcologyPolicy.Mode mode, String category) {}

    private final CatalogSource catalog;
    private final Limits limits;
    private Snapshot active = new Snapshot(0L, 0L, List.of());

    public HabitatRegistry(CatalogSource catalog, Limits limits) {
        this.catalog = Objects.requireNonNull(catalog);
        this.limits = Objects.requireNonNull(limits);
    }

    public synchronized Snapshot snapshot() {
        return active;
    }

    /**
     * Held while the catalog is not ready. Refused unless the revision advances, the rules pass
     * HabitatOperatorBundle.validateOriginalRules, every selector names a catalog biome or a non-empty
     * tracked tag, and no two rules give the same habitat.
     */
    public synchronized Reload reload(ConfigDto config) {
        CatalogSnapshot captured = catalog.capture();
        if (captured.state() != CatalogState.READY) return new Reload(Verdict.HELD, active, "Catalog not ready");
        try {
            if (config.revision() <= active.revision()) throw new IOException("Habitat revision must advance past " + active.revision());
            if (config.rules().size() > limits.rules()) throw new IOException("More than " + limits.rules() + " habitat rules");
            HabitatOperatorBundle.validateOriginalRules(config.rules());
            Set<Habitat> index = new HashSet<>();
            List<Rule> rules = new ArrayList<>();
            for (RuleDto dto : config.rules()) {
                Id dimension = Id.parse(dto.dimension());
                EcologyPolicy.Mode mode = EcologyPolicy.configured(dto.modes().getFirst());
                Set<Id> biomes = new HashSet<>();
                for (SelectorDto selector : dto.selectors()) {
                    Id id = Id.parse(selector.id());
                    Set<Id> named = "BIOME".equals(selector.kind())
                            ? (captured.biomes().contains(id) ? Set.of(id) : null)
                            : captured.tags().get(id);
                    if (named == null || named.isEmpty()) throw new IOException("Habitat selector not in the catalog: " + id);
                    biomes.addAll(named);
                }
                for (Id biome : biomes) {
                    if (!index.add(new Habitat(dimension, biome, mode, dto.category())) || index.size() > limits.resolvedIndex()) {
                        throw new IOException("Overlapping habitat rules or more than " + limits.resolvedIndex() + " habitats");
                    }
                }
                rules.add(new Rule(dimension, dto.category(), Set.of(mode),
                        dto.entities().stream().map(Id::parse).toList(), Set.copyOf(biomes)));
            }
            active = new Snapshot(config.revision(), captured.revision(), List.copyOf(rules));
            return new Reload(Verdict.ACCEPTED, active, "Habitat rules accepted");
        } catch (IOException | RuntimeException invalid) {
            return new Reload(Verdict.REJECTED, active, String.valueOf(invalid.getMessage()));
        }
    }
}
