package com.raldelor.ecology;

import java.util.List;

/** What the quiet-spawn gate does with one natural spawn. */
public final class QuietNaturalSpawnPolicy {
    public enum Decision {
        /** A quiet habitat answered for the spawn position: the spawn is suppressed. */
        SUPPRESS,
        /** Not managed by a quiet rule: the spawn is left as other listeners left it. */
        UNCHANGED,
        /**
         * No trustworthy answer (lifecycle not started or held, stale stamp, failed query): the
         * spawn is held back, i.e. refused like a suppressed one, never let through unchecked.
         */
        HOLD
    }

    private QuietNaturalSpawnPolicy() {}

    /**
     * The table for a spawn in a dimension with QUIET rules, from the habitat answer at the spawn
     * position: a held or partial answer, or an unknown entity, holds; no QUIET rule holding there
     * leaves the spawn unchanged; a QUIET rule suppresses it unless a FRIENDLY rule holding at the
     * same position lists the entity.
     */
    static Decision decide(MinecraftHabitatQuery.Answer answer, HabitatRegistry.Id entity) {
        if (answer == null || answer.hold() || answer.results().size() != 1 || entity == null) return Decision.HOLD;
        List<HabitatRegistry.Rule> rules = answer.results().getFirst().rules();
        if (rules.stream().noneMatch(rule -> "QUIET".equals(rule.category()))) return Decision.UNCHANGED;
        return rules.stream().anyMatch(rule -> "FRIENDLY".equals(rule.category()) && rule.entities().contains(entity))
                ? Decision.UNCHANGED : Decision.SUPPRESS;
    }
}
