package com.raldelor.ecology;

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
}
