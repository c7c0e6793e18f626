/*
 * Replaces the one LootParams.Builder.create call in the seal dive goal's getItemStacks, so the
 * loot parameters for the seal's reward come from SealRewardContext. @Pseudo lets the mixin load
 * while the target class is absent. remap = false keeps the target's names as written.
 */
package com.raldelor.mixin;

import com.raldelor.compat.alexsmobs.SealRewardContext;

import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootParams;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Builds the reward of Alex's Mobs' seal dive through SealRewardContext, which SealRewardPlugin pins.
 */
@Pseudo
@Mixin(targets = "com.github.alexthe666.alexsmobs.entity.ai.SealAIDiveForItems", remap = false)
public abstract class AlexSealRewardContextMixin {
    /**
     * require = 1 and allow = 1 fail the injection unless exactly one matching call site is found.
     */
    @Redirect(
        method = "getItemStacks(Lcom/github/alexthe666/alexsmobs/entity/EntitySeal;)Ljava/util/List;",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/storage/loot/LootParams$Builder;create(Lnet/minecraft/util/context/ContextKeySet;)Lnet/minecraft/world/level/storage/loot/LootParams;", remap = false),
        require = 1, allow = 1, remap = false
    )
    private static LootParams primalrealms$sealRewardContext(LootParams.Builder builder, ContextKeySet keys, @Coerce Entity seal) {
        // The seal arrives through @Coerce as a plain Entity, so this class needs no Alex's Mobs
        // types at compile time.
        return SealRewardContext.create(builder, keys, seal);
    }
}
