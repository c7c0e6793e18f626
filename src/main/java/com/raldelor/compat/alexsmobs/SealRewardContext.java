/*
 * Builds the loot parameters for the seal's reward roll. It confirms that the caller's pinned
 * parameter set is PIGLIN_BARTER, then adds the seal's position as ORIGIN and builds the
 * parameters against the GIFT set instead.
 */
package com.raldelor.compat.alexsmobs;

import java.util.Objects;

import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Replaces the pinned PIGLIN_BARTER context with a GIFT context carrying the seal's position as origin. */
public final class SealRewardContext {
    private SealRewardContext() {}

    /**
     * The builder and the seal must be non-null. The key set is compared by reference, so only the
     * exact PIGLIN_BARTER constant gets past the check.
     */
    public static LootParams create(LootParams.Builder builder, ContextKeySet authorKeySet, Entity seal) {
        Objects.requireNonNull(builder);
        Objects.requireNonNull(seal);
        if (authorKeySet != LootContextParamSets.PIGLIN_BARTER) {
            throw new IllegalStateException("Unexpected pinned seal reward context");
        }
        // ORIGIN is added before create so the finished parameters carry it when they are
        // validated against GIFT.
        return builder.withParameter(LootContextParams.ORIGIN, seal.position()).create(LootContextParamSets.GIFT);
    }
}
