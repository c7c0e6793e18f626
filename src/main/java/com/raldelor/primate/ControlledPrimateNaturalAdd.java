package com.raldelor.primate;

import net.minecraft.core.BlockPos;

/** One natural spawn of a primate, put to the population caps before the spawner adds it. */
public record ControlledPrimateNaturalAdd(PrimateEngine.Species species, BlockPos pos) {
    /** COMMITTED: within every cap, the spawner adds it. DENIED: a cap or the group limit is full. HOLD: no live population decides. */
    public enum Outcome { COMMITTED, DENIED, HOLD }
}
