/*
 * Takes a consistent snapshot of one player's surroundings on the server thread, for use by the
 * exposure policy. sample checks the thread, server lifetime, player and level identity, and mode
 * revision. It then captures the already-loaded 3x3 chunks around the player and resolves the
 * mode. Next it reads biome temperature through a view limited to those chunks, along with water,
 * lava, fire, weather, game mode and nearby warmth. Server tick, revision and stillCurrent are
 * rechecked after reading, so any change mid-sample produces a refusal instead of facts.
 */
package com.raldelor.survival.sampler;

import com.raldelor.ecology.ConfiguredModeAuthority;
import com.raldelor.ecology.EcologyPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class SurvivalEnvironmentSampler {
    public record EnvironmentFacts(
        UUID playerId,
        EcologyPolicy.Mode mode,
        long modeRevision,
        long authoritativeTick,
        int rawServerTick,
        int blockX,
        int blockY,
        int blockZ,
        float biomeBaseTemperature,
        boolean canSeeSkyFromBelowWater,
        boolean inWater,
        boolean inLava,
        boolean onFire,
        boolean rainingAtPos,
        boolean thundering,
        boolean creative,
        boolean spectator,
        boolean nearbySafeWarmth
    ) {
        public EnvironmentFacts {
            Objects.requireNonNull(playerId, "playerId required");
            Objects.requireNonNull(mode, "mode required");
            if (mode == EcologyPolicy.Mode.UNKNOWN) throw new IllegalArgumentException("Mode.UNKNOWN is strictly forbidden");
            // The revision must be positive, which matches sample refusing a non-positive revision
            // before it ever builds facts.
            if (modeRevision <= 0L) throw new IllegalArgumentException("modeRevision must be active");
            if (authoritativeTick < 0L) throw new IllegalArgumentException("authoritativeTick < 0");
            if (!Float.isFinite(biomeBaseTemperature)) throw new IllegalArgumentException("Nonfinite climate");
        }

        // Convenience form without the warmth fact; nearbySafeWarmth defaults to false.
        public EnvironmentFacts(
            UUID playerId,
            EcologyPolicy.Mode mode,
            long modeRevision,
            long authoritativeTick,
            int rawServerTick,
            int blockX,
            int blockY,
            int blockZ,
            float biomeBaseTemperature,
            boolean canSeeSkyFromBelowWater,
            boolean inWater,
            boolean inLava,
            boolean onFire,
            boolean rainingAtPos,
            boolean thundering,
            boolean creative,
            boolean spectator) {
            // Delegating through the canonical constructor keeps the compact validation in force
            // for this form too.
            this(playerId, mode, modeRevision, authoritativeTick, rawServerTick,
                    blockX, blockY, blockZ, biomeBaseTemperature, canSeeSkyFromBelowWater,
                    inWater, inLava, onFire, rainingAtPos, thundering, creative, spectator,
                    false);
        }
    }

    public enum RefusalReason {
        THREAD_MISMATCH,
        LIFETIME_OR_SERVER_UNAVAILABLE,
        UNLOADED_CHUNK,
        MODE_REVISION_MISMATCH_OR_UNKNOWN,
        PLAYER_OR_LEVEL_IDENTITY_MISMATCH,
        SAMPLING_FAILED
    }

    public record SampleResult(boolean accepted, RefusalReason refusalReason, EnvironmentFacts facts) {
        public SampleResult {
            // The result is either accepted with facts and no reason, or refused with a reason and
            // no facts. Any other combination throws.
            if (accepted ? (facts == null || refusalReason != null) : (facts != null || refusalReason == null)) {
                throw new IllegalArgumentException("Inconsistent sample result");
            }
        }

        public static SampleResult success(EnvironmentFacts facts) {
            return new SampleResult(true, null, Objects.requireNonNull(facts));
        }

        public static SampleResult refused(RefusalReason reason) {
            return new SampleResult(false, Objects.requireNonNull(reason), null);
        }
    }

    private SurvivalEnvironmentSampler() {
    }

    public static SampleResult sample(
        MinecraftServer server,
        ServerPlayer player,
        ConfiguredModeAuthority modeAuthority,
        long authoritativeTick
    ) {
        Objects.requireNonNull(server, "server required");
        Objects.requireNonNull(player, "player required");
        Objects.requireNonNull(modeAuthority, "modeAuthority required");
        // A negative caller tick is a programming error and throws, whereas every runtime
        // condition below returns a refusal instead.
        if (authoritativeTick < 0L) throw new IllegalArgumentException("Negative caller tick");

        // The thread is checked first, so no server or world state is read off the server thread.
        if (!server.isSameThread()) return SampleResult.refused(RefusalReason.THREAD_MISMATCH);
        if (ServerLifecycleHooks.getCurrentServer() != server
            || !server.isRunning()
            || server.isStopped()
            || server.isShutdown()) {
            return SampleResult.refused(RefusalReason.LIFETIME_OR_SERVER_UNAVAILABLE);
        }

        ServerLevel level = player.level();
        // The player must be the exact instance registered under its UUID, and its level must be
        // the server's level for that dimension.
        if (level == null
            || level.getServer() != server
            || server.getLevel(level.dimension()) != level
            || player.isRemoved()
            || server.getPlayerList().getPlayer(player.getUUID()) != player) {
            return SampleResult.refused(RefusalReason.PLAYER_OR_LEVEL_IDENTITY_MISMATCH);
        }

        long revisionBefore = modeAuthority.revision();
        if (revisionBefore <= 0L) return SampleResult.refused(RefusalReason.LIFETIME_OR_SERVER_UNAVAILABLE);

        // The immutable copy fixes the sampled position, and stillCurrent later compares the live
        // position against it.
        BlockPos pos = player.blockPosition().immutable();
        if (!level.isInWorldBounds(pos)) return SampleResult.refused(RefusalReason.PLAYER_OR_LEVEL_IDENTITY_MISMATCH);
        int tickBefore = server.getTickCount();

        Map<Long, LevelChunk> footprint = new HashMap<>();
        // An arithmetic shift floors negative coordinates, so block x -1 maps to chunk -1. The
        // loops then cover 9 chunks, and getChunkNow returns only chunks already loaded, so a null
        // result refuses instead of loading.
        int startX = pos.getX() >> 4;
        int startZ = pos.getZ() >> 4;
        for (int cx = startX - 1; cx <= startX + 1; cx++) {
            for (int cz = startZ - 1; cz <= startZ + 1; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) return SampleResult.refused(RefusalReason.UNLOADED_CHUNK);
                footprint.put(chunkKey(cx, cz), chunk);
            }
        }

        // Reading the revision on both sides of resolve detects a mode change during resolution.
        EcologyPolicy.Mode mode = modeAuthority.resolve(level, pos);
        long revisionAfter = modeAuthority.revision();
        if (mode == null || mode == EcologyPolicy.Mode.UNKNOWN || revisionBefore != revisionAfter) {
            return SampleResult.refused(RefusalReason.MODE_REVISION_MISMATCH_OR_UNKNOWN);
        }
        // The chunks and position are confirmed unchanged before any climate data is read from
        // them.
        if (!stillCurrent(server, player, level, pos, footprint) || modeAuthority.revision() != revisionBefore) {
            return SampleResult.refused(RefusalReason.PLAYER_OR_LEVEL_IDENTITY_MISMATCH);
        }

        try {
            // Noise biome coordinates are quarter-block units, so shifting them right by 2 gives
            // the chunk coordinate. Biome blending can reach neighbouring cells, and any lookup
            // outside the captured footprint throws, which the catch below turns into
            // SAMPLING_FAILED.
            BiomeManager climateView = level.getBiomeManager().withDifferentSource((x, y, z) -> {
                LevelChunk chunk = footprint.get(chunkKey(x >> 2, z >> 2));
                if (chunk == null) throw new IllegalStateException("Biome escaped captured footprint");
                return chunk.getNoiseBiome(x, y, z);
            });
            float biomeBaseTemperature = climateView.getBiome(pos).value().getBaseTemperature();
            boolean canSeeSkyFromBelowWater = level.canSeeSkyFromBelowWater(pos);
            boolean inWater = player.isInWater();
            boolean inLava = player.isInLava();
            boolean onFire = player.isOnFire();
            boolean rainingAtPos = level.isRainingAt(pos);
            boolean thundering = level.isThundering();
            boolean creative = player.isCreative();
            boolean spectator = player.isSpectator();
            // Short-circuiting skips the block scan whenever the exposure policy would ignore
            // warmth anyway.
            boolean nearbySafeWarmth = !creative && !spectator && !inWater && !inLava && !onFire && !rainingAtPos
                && safeWarmth(level, player, pos);
            int postTick = server.getTickCount();
            // The tick must be unchanged so that every fact comes from a single server tick. Any
            // drift is reported under MODE_REVISION_MISMATCH_OR_UNKNOWN, even when the cause is
            // identity or position.
            if (postTick != tickBefore
                || modeAuthority.revision() != revisionBefore
                || !stillCurrent(server, player, level, pos, footprint)) {
                return SampleResult.refused(RefusalReason.MODE_REVISION_MISMATCH_OR_UNKNOWN);
            }
            // rawServerTick receives postTick, which equals tickBefore here, and the facts carry
            // the revision read before sampling.
            return SampleResult.success(new EnvironmentFacts(
                player.getUUID(),
                mode,
                revisionBefore,
                authoritativeTick,
                postTick,
                pos.getX(),
                pos.getY(),
                pos.getZ(),
                biomeBaseTemperature,
                canSeeSkyFromBelowWater,
                inWater,
                inLava,
                onFire,
                rainingAtPos,
                thundering,
                creative,
                spectator,
                nearbySafeWarmth
            ));
        } catch (RuntimeException exception) {
            // Only RuntimeException is converted into a refusal; Errors still propagate.
            return SampleResult.refused(RefusalReason.SAMPLING_FAILED);
        }
    }

    /**
     * Returns true as soon as one reachable lit source is found. Vertical offsets are limited to
     * one block above or below.
     */
    private static boolean safeWarmth(ServerLevel level, ServerPlayer player, BlockPos playerPos) {
        // Scans lit heat sources within radius 2 (X outermost, then Y, then Z). A source counts
        // only when a collider trace from half a block above the player's position reaches it.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // A squared distance of at most 4 keeps a sphere of radius 2. For example,
                    // (2,0,0) and (1,1,1) are kept, while (2,1,0) with a squared distance of 5 is
                    // skipped.
                    if ((dx * dx) + (dy * dy) + (dz * dz) > 4) continue;
                    BlockPos candidate = playerPos.offset(dx, dy, dz);
                    if (!level.isInWorldBounds(candidate)) continue;
                    BlockState state = level.getBlockState(candidate);
                    boolean source = state.is(Blocks.CAMPFIRE)
                        || state.is(Blocks.SOUL_CAMPFIRE)
                        || state.is(Blocks.FURNACE)
                        || state.is(Blocks.BLAST_FURNACE)
                        || state.is(Blocks.SMOKER);
                    // The hasProperty check guards getValue, which would throw for a state without
                    // LIT.
                    if (!source || !state.hasProperty(BlockStateProperties.LIT)
                        || !state.getValue(BlockStateProperties.LIT)) {
                        continue;
                    }
                    ClipContext context = new ClipContext(
                        player.position().add(0.0D, 0.5D, 0.0D),
                        Vec3.atCenterOf(candidate),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                    );
                    BlockHitResult hit = level.clip(context);
                    // A trace counts as reaching the source when it hits nothing or when its first
                    // collider hit is the source block itself. Fluids never block the trace.
                    if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(candidate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // chunkX fills the high 32 bits and the masked chunkZ fills the low 32, so a negative Z
        // cannot sign-extend into X. For example, (1, -1) becomes 0x00000001FFFFFFFF.
        return (((long) chunkX) << 32) ^ (chunkZ & 0xffff_ffffL);
    }

    /**
     * Repeats the thread, lifetime and identity checks and also requires the player's block
     * position to be unchanged. Each captured chunk must still be the same loaded instance.
     */
    private static boolean stillCurrent(
        MinecraftServer server,
        ServerPlayer player,
        ServerLevel level,
        BlockPos pos,
        Map<Long, LevelChunk> footprint
    ) {
        if (!server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server
            || !server.isRunning()
            || server.isStopped()
            || server.isShutdown()
            || player.isRemoved()
            || player.level() != level
            || level.getServer() != server
            || server.getLevel(level.dimension()) != level
            || server.getPlayerList().getPlayer(player.getUUID()) != player
            || !player.blockPosition().equals(pos)) {
            return false;
        }
        for (Map.Entry<Long, LevelChunk> entry : footprint.entrySet()) {
            int chunkX = (int) (entry.getKey() >> 32);
            // Narrowing to int keeps the low 32 bits, which recovers the signed chunkZ.
            int chunkZ = (int) entry.getKey().longValue();
            // Reference comparison means a chunk that was unloaded and reloaded counts as changed.
            if (level.getChunkSource().getChunkNow(chunkX, chunkZ) != entry.getValue()) return false;
        }
        return true;
    }
}
