/*
 * Decides whether a player may land in an Overworld bounding box by checking every block in it
 * against vanilla interaction rules and sanctuary protection. current checks that the server,
 * thread, player and level are live and consistent. same adds that the player's level, connection
 * and position, and the enrolled rights authority and its snapshot, are unchanged since permits
 * captured them. permits returns UNKNOWN for any failed check or unloaded chunk, DENY at the first
 * blocked block, and ALLOW only after every block is visited and the state still matches.
 */
package com.raldelor.hub.pve;

import com.raldelor.ecology.SanctuaryRuntime;
import com.raldelor.primate.PrimateRightsAuthority;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Server/world/player/block/bounds claim authority for PvE landings; fails closed. */
public final class PveLandingAuthority implements PveTravelRuntime.Claims {
    /**
     * PveLandingHazards.verify requires the activation's claim authority to equal this string.
     */
    public static final String DECLARATION = "VANILLA_ONLY_NO_CLAIMS";
    /**
     * This caps the number of blocks scanned per decision.
     */
    private static final int MAX_BLOCKS = 4096;
    private final MinecraftServer owner; private final Thread thread; private final BooleanSupplier currentPublishedCore;
    private final Supplier<PrimateRightsAuthority> enrolled;
    public PveLandingAuthority(MinecraftServer owner, BooleanSupplier currentPublishedCore, Supplier<PrimateRightsAuthority> enrolled) {
        // The constructing thread is recorded, and current later requires every call to come from
        // it.
        this.owner = Objects.requireNonNull(owner); thread = Thread.currentThread();
        this.currentPublishedCore = Objects.requireNonNull(currentPublishedCore); this.enrolled = Objects.requireNonNull(enrolled);
        if (!owner.isSameThread()) throw new IllegalStateException("Actual server owner thread required");
    }
    /**
     * Any false term here makes permits return UNKNOWN rather than DENY.
     */
    private boolean current(ServerPlayer player, ServerLevel level) {
        return Thread.currentThread() == thread && owner.isSameThread() && owner == ServerLifecycleHooks.getCurrentServer()
                && owner.isReady() && owner.isRunning() && !owner.isStopped() && !owner.isShutdown() && currentPublishedCore.getAsBoolean()
                && player != null && level != null && player.level().getServer() == owner && level.getServer() == owner
                && owner.getLevel(level.dimension()) == level && owner.getPlayerList().getPlayer(player.getUUID()) == player
                && player.connection != null && !player.hasDisconnected() && player.isAlive() && !player.isRemoved()
                && !player.isSpectator() && "minecraft:overworld".equals(level.dimension().identifier().toString());
    }
    /**
     * The captured level, connection, authority and snapshot owner are compared by identity, and
     * only the position uses equals.
     */
    private boolean same(ServerPlayer player, ServerLevel level, Object actorLevel, Object connection, Vec3 actorPosition,
            PrimateRightsAuthority authority, PrimateRightsAuthority.Snapshot expected) {
        return current(player, level) && player.level() == actorLevel && player.connection == connection
                && player.position().equals(actorPosition) && enrolled.get() == authority
                && expected.owner() == owner && expected.scope() == PrimateRightsAuthority.Scope.VANILLA_ONLY_NO_CLAIMS && authority.current(expected);
    }
    @Override public PveTravelRuntime.Decision permits(ServerPlayer player, ServerLevel level, AABB bounds, PveTravel.Choice choice) {
        // Only OWNED_BASE and RANDOM choices are judged, and the box must fit the travel envelope
        // and the world border.
        if (!current(player, level) || bounds == null || (choice != PveTravel.Choice.OWNED_BASE && choice != PveTravel.Choice.RANDOM)
                || !PveTravel.boundedEnvelope(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ)
                || !level.getWorldBorder().isWithinBounds(bounds)) return PveTravelRuntime.Decision.UNKNOWN;
        // Bounds become inclusive block ranges. For example, minX 10.3 and maxX 11.0 give the
        // single column 10.
        int minX = (int) Math.floor(bounds.minX), maxX = (int) Math.ceil(bounds.maxX) - 1;
        // minY reaches one block lower so the floor under the landing is checked too. For example,
        // Y 64.0 to 66.0 gives blocks 63 to 65.
        int minY = (int) Math.floor(bounds.minY) - 1, maxY = (int) Math.ceil(bounds.maxY) - 1;
        int minZ = (int) Math.floor(bounds.minZ), maxZ = (int) Math.ceil(bounds.maxZ) - 1;
        // The spans are computed in long so that extreme int coordinates cannot overflow.
        long spanX = (long) maxX - minX + 1, spanY = (long) maxY - minY + 1, spanZ = (long) maxZ - minZ + 1;
        if (spanX < 1 || spanY < 1 || spanZ < 1 || spanX > 4096 || spanY > 4096 || spanZ > 4096) return PveTravelRuntime.Decision.UNKNOWN;
        // For example, 1×3×1 is 3 blocks, while 17×17×17 = 4913 exceeds the cap and yields
        // UNKNOWN.
        long blocks = spanX * spanY * spanZ; if (blocks > MAX_BLOCKS) return PveTravelRuntime.Decision.UNKNOWN;
        // These values are captured once so that same can detect a move, reconnect or world change
        // during the scan.
        ServerLevel actorLevel = player.level(); ServerGamePacketListenerImpl connection = player.connection; Vec3 actorPosition = player.position();
        // The authority and its snapshot are captured once, and every later same call compares
        // against this pair.
        PrimateRightsAuthority authority = enrolled.get(); if (authority == null) return PveTravelRuntime.Decision.UNKNOWN;
        PrimateRightsAuthority.Snapshot snapshot = authority.snapshot(); if (snapshot == null
                || !same(player, level, actorLevel, connection, actorPosition, authority, snapshot)) return PveTravelRuntime.Decision.UNKNOWN;
        int visited = 0;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) for (int y = minY; y <= maxY; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            // getChunkNow does not load chunks, so an unloaded chunk yields UNKNOWN instead of
            // forcing a load.
            if (!level.isInsideBuildHeight(pos) || level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) return PveTravelRuntime.Decision.UNKNOWN;
            // State is rechecked after each external call, because the answer is only meaningful
            // if nothing changed during it.
            boolean nativeAllowed = level.mayInteract(player, pos); if (!same(player, level, actorLevel, connection, actorPosition, authority, snapshot)) return PveTravelRuntime.Decision.UNKNOWN;
            boolean sanctuary = SanctuaryRuntime.protectsBlock(level, pos); if (!same(player, level, actorLevel, connection, actorPosition, authority, snapshot)) return PveTravelRuntime.Decision.UNKNOWN;
            // A single blocked or sanctuary-protected block denies the whole landing.
            if (!nativeAllowed || sanctuary) return PveTravelRuntime.Decision.DENY;
            visited++;
        }
        // The visited count is compared with the computed total to confirm the loop covered every
        // block before allowing.
        return visited == blocks && same(player, level, actorLevel, connection, actorPosition, authority, snapshot)
                ? PveTravelRuntime.Decision.ALLOW : PveTravelRuntime.Decision.UNKNOWN;
    }
}
