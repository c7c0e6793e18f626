package com.raldelor.primate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** One birth between two primates in love, decided before the vanilla breeding step runs. cause is the feeding player, if online. */
public record ControlledPrimateBirth(PrimateEngine.Species species, PrimateEntity parent, PrimateEntity partner, BlockPos pos, ServerPlayer cause) {
    /** COMMITTED: the baby was born. DENIED: refused, the parents' love ends. HOLD: not decided now, nothing changes. */
    public enum Outcome { COMMITTED, DENIED, HOLD }

    /** The vanilla breeding step; true when the baby joined the level. */
    @FunctionalInterface
    public interface Breeding { boolean breed(); }
}
