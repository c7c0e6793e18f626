/*
 * Provides read-only server-side checks for drinking water. directWaterTarget casts a ray from the
 * player's eye and returns a water block within reach. It requires both hands to be empty and no
 * pickable entity in the way. inspect turns a finished item use into a WaterDrinkFact. It does so
 * only when the item is plain water and the server, level and player are the live current ones,
 * checked both before and after the item test within a single tick. isPlainWater accepts only a
 * potion item whose base is water, with no custom effects or colour.
 */
package com.raldelor.survival;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Current-server checks for direct pure-water drinking; they never mutate state. */
public final class SurvivalWaterUse {
    /** Consumed plain-water fact for a player at the current server tick. */
    public record WaterDrinkFact(UUID player, int rawServerTick) {
        /**
         * Rejects a null player id; the tick value is not validated.
         */
        public WaterDrinkFact {
            Objects.requireNonNull(player, "player required");
        }
    }

    private SurvivalWaterUse() {}

    public static Optional<BlockPos> directWaterTarget(ServerPlayer player) {
        Objects.requireNonNull(player);
        // Removed, dying, spectator or creative players, or anyone holding an item in either hand,
        // get no target.
        if (player.isRemoved() || player.isDeadOrDying() || player.isSpectator() || player.isCreative()
                || !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) {
            return Optional.empty();
        }
        ServerLevel level = player.level();
        Vec3 from = player.getEyePosition();
        // Reach is capped at 4.5 blocks: an interaction range of 5.0 gives 4.5, and 3.0 stays 3.0.
        double reach = Math.min(4.5, player.blockInteractionRange());
        Vec3 to = from.add(player.getViewVector(1).scale(reach));
        // Fluid.ANY lets the ray stop at any fluid, so it hits water instead of passing through to
        // the block below.
        BlockHitResult hit = level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return Optional.empty();
        }
        BlockPos position = hit.getBlockPos();
        Vec3 hitPoint = hit.getLocation();
        // The search runs along the eye-to-hit segment inside the swept, 1-block-inflated box; any
        // pickable non-spectator entity nearer than the hit point blocks the drink.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(
                player,
                from,
                hitPoint,
                player.getBoundingBox().expandTowards(hitPoint.subtract(from)).inflate(1),
                candidate -> !candidate.isSpectator() && candidate.isPickable(),
                from.distanceToSqr(hitPoint));
        if (entity != null) {
            return Optional.empty();
        }
        // The hit block must be inside world bounds, be the water block and hold a water-tagged
        // fluid; otherwise the result is empty.
        return level.isInWorldBounds(position)
                && level.getBlockState(position).is(Blocks.WATER)
                && level.getFluidState(position).is(FluidTags.WATER)
                ? Optional.of(position)
                : Optional.empty();
    }

    /**
     * Reports a plain-water drink finished by a live server player, re-checking the server, level and
     * player before returning; mutates no state.
     */
    public static Optional<WaterDrinkFact> inspect(LivingEntityUseItemEvent.Finish event) {
        Objects.requireNonNull(event, "event required");
        // Non-server or removed entities produce no fact.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isRemoved()) {
            return Optional.empty();
        }
        ServerLevel level = player.level();
        if (level == null) {
            return Optional.empty();
        }
        MinecraftServer server = level.getServer();
        // The server must be this thread's, the current hook server and running, and the level and
        // player must be the ones it currently registers.
        if (server == null || !server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server
                || !server.isRunning() || server.isStopped() || server.isShutdown()
                || server.getLevel(level.dimension()) != level
                || server.getPlayerList().getPlayer(player.getUUID()) != player) {
            return Optional.empty();
        }
        UUID playerId = player.getUUID();
        // The id and tick are captured before the item check so the second check can confirm
        // nothing changed meanwhile.
        int rawTick = server.getTickCount();
        if (!isPlainWater(event.getItem())) {
            return Optional.empty();
        }
        // The same live checks are repeated, and the tick count must be unchanged, so the fact
        // describes one server tick.
        if (ServerLifecycleHooks.getCurrentServer() != server || !server.isSameThread() || !server.isRunning()
                || server.isStopped() || server.isShutdown() || player.isRemoved() || player.level() != level
                || server.getLevel(level.dimension()) != level
                || server.getPlayerList().getPlayer(playerId) != player
                || !player.getUUID().equals(playerId)
                || server.getTickCount() != rawTick) {
            return Optional.empty();
        }
        return Optional.of(new WaterDrinkFact(playerId, rawTick));
    }

    static boolean isPlainWater(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (!stack.is(Items.POTION)) {
            return false;
        }
        PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
        if (contents == null) {
            return false;
        }
        Optional<Holder<Potion>> base = contents.potion();
        // A plain water bottle passes. A bottle whose base is not water, or a water bottle with
        // any custom effect or a custom colour, fails.
        return !base.isEmpty() && base.get().is(Potions.WATER)
                && !contents.customEffects().iterator().hasNext() && !contents.customColor().isPresent();
    }
}
