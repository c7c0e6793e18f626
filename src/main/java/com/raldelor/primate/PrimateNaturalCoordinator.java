package com.raldelor.primate;

import com.raldelor.ecology.HabitatRegistry;

import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Decides the births and natural adds of primates in one level against the population policy:
 * the dimension's cap, the total per 512-block region and the group limit (one species within 16
 * blocks), counted over the primates loaded there, and for births the cooldown in server ticks.
 */
public final class PrimateNaturalCoordinator {
    static final int REGION_SHIFT = 9, GROUP_RADIUS = 16;
    private final PrimateNaturalLifetimeSlot slot;
    private final ServerLevel level;
    private final PrimatePopulationPolicy policy;
    private final LongSupplier ticks;
    private long lastBirth = Long.MIN_VALUE;

    PrimateNaturalCoordinator(PrimateNaturalLifetimeSlot slot, ServerLevel level, PrimatePopulationPolicy policy, LongSupplier ticks) {
        this.slot = slot;
        this.level = level;
        this.policy = policy;
        this.ticks = ticks;
    }

    /** HOLD off this level, after the slot closed, or within the cooldown; DENIED over a cap; else the breeding runs. */
    public ControlledPrimateBirth.Outcome performBirth(ServerLevel level, ControlledPrimateBirth birth, ControlledPrimateBirth.Breeding breeding) {
        if (level != this.level || !slot.live(this, level) || birth.parent().level() != level || birth.partner().level() != level)
            return ControlledPrimateBirth.Outcome.HOLD;
        long now = ticks.getAsLong();
        if (lastBirth != Long.MIN_VALUE && now - lastBirth < policy.limits().birthCooldownTicks()) return ControlledPrimateBirth.Outcome.HOLD;
        if (!admits(birth.species(), birth.pos()) || !breeding.breed()) return ControlledPrimateBirth.Outcome.DENIED;
        lastBirth = now;
        return ControlledPrimateBirth.Outcome.COMMITTED;
    }

    public ControlledPrimateNaturalAdd.Outcome admitNatural(ServerLevel level, ControlledPrimateNaturalAdd add) {
        if (level != this.level || !slot.live(this, level)) return ControlledPrimateNaturalAdd.Outcome.HOLD;
        return admits(add.species(), add.pos()) ? ControlledPrimateNaturalAdd.Outcome.COMMITTED : ControlledPrimateNaturalAdd.Outcome.DENIED;
    }

    /** One more primate at pos keeps the dimension, its region and its group within their limits. */
    private boolean admits(PrimateEngine.Species species, BlockPos pos) {
        Integer cap = policy.dimensionCaps().get(HabitatRegistry.Id.parse(level.dimension().identifier().toString()));
        if (cap == null) return false;
        int dimension = 0, region = 0, group = 0;
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof PrimateEntity primate) || !primate.isAlive()) continue;
            BlockPos at = primate.blockPosition();
            dimension++;
            if (at.getX() >> REGION_SHIFT == pos.getX() >> REGION_SHIFT && at.getZ() >> REGION_SHIFT == pos.getZ() >> REGION_SHIFT) region++;
            if (primate.species() == species && at.distSqr(pos) <= GROUP_RADIUS * GROUP_RADIUS) group++;
        }
        return dimension < cap && region < policy.limits().totalPerRegion() && group < policy.limits().group();
    }
}
