package com.raldelor.ecology;

import java.util.Set;

/** The dimensions with QUIET rules, pinned to the mode and habitat revisions they were read at. */
public final class QuietNaturalSpawnScope {
    public enum Classification { HOLD, UNMANAGED, MANAGED }

    private final long modeRevision;
    private final long habitatRevision;
    private final Set<HabitatRegistry.Id> quiet;

    public QuietNaturalSpawnScope(long modeRevision, long habitatRevision, Set<HabitatRegistry.Id> quiet) {
        this.modeRevision = modeRevision;
        this.habitatRevision = habitatRevision;
        this.quiet = Set.copyOf(quiet);
    }

    /** HOLD without a stamp or for a stamp of other revisions; otherwise MANAGED for a quiet dimension. */
    public Classification classify(HabitatRuntime.Stamp stamp, HabitatRegistry.Id dimension) {
        if (stamp == null || dimension == null || stamp.modeRevision() != modeRevision
                || stamp.habitatRevision() != habitatRevision) {
            return Classification.HOLD;
        }
        return quiet.contains(dimension) ? Classification.MANAGED : Classification.UNMANAGED;
    }
}
