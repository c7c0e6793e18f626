/*
 * Teleports online players to a fixed landing block in the configured hub dimension, triggered by
 * a first login that carries arrival proof, by an explicit returnToHub call, or by a per-tick
 * rescue when an armed player drops below the rescue height within the hub's X/Z bounds. Every
 * path goes through move, which wraps moveChecked so any runtime exception becomes a failure
 * Result instead of escaping. The attempted and armed collections are shared by the event
 * handlers, and deactivate clears both. Nothing acts until activate has been called, and liveness
 * of the server and player is re-checked around the permission checks and after the teleport.
 */
package com.raldelor.hub;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Moves players to the configured hub landing spot, on first arrival, on request,
 * and as a rescue when they fall below the hub's rescue height.
 */
public final class HubJourneyRuntime {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Decides whether hub travel is allowed for the player to the given destination. */
    @FunctionalInterface
    public interface Permission {
        boolean permits(ServerPlayer player, ServerLevel level, BlockPos pos);
    }

    /**
     * Carries the outcome and a player-facing message; joined and tick show failure messages to
     * the player, while returnToHub hands the whole Result to its caller.
     */
    public record Result(boolean success, String message) {
    }

    private final MinecraftServer owner;
    private final HubZoneConfig config;
    private final Permission permission;
    /**
     * Players who have already had their one first-arrival attempt this session; add returning
     * false stops a second try, and membership is by object identity rather than equals.
     */
    private final Set<ServerPlayer> attempted = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * FALSE means armed for rescue, TRUE means a rescue already fired and is waiting to be
     * re-armed, and absence means not armed.
     */
    private final Map<ServerPlayer, Boolean> armed = new IdentityHashMap<>();
    private final HubIntroRuntime intro;
    private volatile boolean active;

    public HubJourneyRuntime(MinecraftServer server, HubZoneConfig config, Permission permission) {
        this(server, config, permission, null);
    }

    /**
     * A null intro switches off first-arrival moves, because joined requires it. The constructor
     * throws for a disabled journey, so an instance only ever exists for an enabled configuration.
     */
    public HubJourneyRuntime(MinecraftServer server, HubZoneConfig config, Permission permission,
            HubIntroRuntime intro) {
        this.intro = intro;
        this.owner = Objects.requireNonNull(server);
        this.config = Objects.requireNonNull(config);
        this.permission = Objects.requireNonNull(permission);
        if (!config.journey().enabled()) {
            throw new IllegalArgumentException("Hub journey must be explicitly enabled");
        }
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
        this.attempted.clear();
        this.armed.clear();
    }

    /**
     * True only on the owning server's thread while that server is the live current one and still
     * running.
     */
    private boolean current() {
        return active && owner.isSameThread() && ServerLifecycleHooks.getCurrentServer() == owner
                && owner.isRunning() && !owner.isStopped() && !owner.isShutdown();
    }

    /**
     * The player-list lookup must return this exact object, so a stale player instance left over
     * from an earlier login fails the check.
     */
    private boolean current(ServerPlayer player) {
        return current() && player != null && player.level().getServer() == owner && !player.isRemoved()
                && player.isAlive() && player.getUUID().equals(player.getGameProfile().id())
                && owner.getPlayerList().getPlayer(player.getUUID()) == player;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void joined(PlayerEvent.PlayerLoggedInEvent event) {
        // attempted.add runs before the intro permit is asked for, so a player the intro refuses
        // is still marked attempted and is not retried until they log out.
        if (!(event.getEntity() instanceof ServerPlayer player) || !current(player)
                || !(player instanceof HubFirstArrivalTracked tracked)
                || !tracked.primalrealms$hasFirstArrivalProof(owner, player.getUUID())
                || !attempted.add(player)
                || intro == null || !intro.takeFirstMovePermit(player)) {
            return;
        }
        Result result = move(player, true);
        if (!result.success()) player.sendSystemMessage(Component.literal(result.message()));
    }

    @SubscribeEvent
    public void left(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == owner) {
            // Clearing both entries lets the next login try a first arrival again, provided the
            // proof check still passes.
            armed.remove(player);
            attempted.remove(player);
        }
    }

    @SubscribeEvent
    public void respawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == owner) {
            // After a respawn, the player must re-enter the hub above the rescue height before a
            // rescue can fire again.
            armed.remove(player);
        }
    }

    /**
     * Tests only the dimension and inclusive X/Z bounds; Y is ignored, so a player who has fallen
     * below the hub box still qualifies for rescue.
     */
    private boolean horizontal(ServerPlayer player) {
        return player.level().dimension().identifier().toString().equals(config.dimension())
                && player.getX() >= config.minX() && player.getX() <= config.maxX()
                && player.getZ() >= config.minZ() && player.getZ() <= config.maxZ();
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post post) {
        if (post.getServer() != owner || !current()) return;
        // Drops entries for stale players or players who have left the hub's footprint before the
        // loop reads the map.
        armed.keySet().removeIf(player -> !current(player) || !horizontal(player));
        for (ServerPlayer player : owner.getPlayerList().getPlayers()) {
            if (!current(player) || !horizontal(player)) continue;

            // Arm the rescue once the player stands inside the hub above the rescue height.
            if (config.contains(config.dimension(), player.getX(), player.getY(), player.getZ())
                    && player.getY() >= config.journey().rescueBelow()) {
                armed.put(player, false);
            }
            // For example, with rescueBelow 40, a player armed at y 64 who falls to y 39.5 inside
            // the X/Z bounds passes this check and is rescued.
            if (player.getY() >= config.journey().rescueBelow() || !Boolean.FALSE.equals(armed.get(player))) continue;
            // Marking TRUE before the move means a failed move is not repeated every tick; a
            // successful move sets FALSE again and re-arms the rescue.
            armed.put(player, true);
            Result result = move(player, false); // Fell below the rescue height while armed.
            if (!result.success()) player.sendSystemMessage(Component.literal(result.message()));
        }
    }

    public Result returnToHub(ServerPlayer player) {
        return move(player, false);
    }

    private Result move(ServerPlayer player, boolean firstArrival) {
        try {
            return moveChecked(player, firstArrival);
        } catch (RuntimeException e) {
            LOGGER.error("Hub arrival failed; no fallback or automatic retry was attempted", e);
            return failure("Hub arrival failed. Ask the server team to inspect the configured landing area.");
        }
    }

    private Result moveChecked(ServerPlayer player, boolean firstArrival) {
        if (!current(player)) {
            return failure("Hub return is unavailable for this player/server session.");
        }
        if (player.isPassenger() || player.isVehicle() || player.isSleeping()) {
            return failure("Dismount and leave your bed before returning to the hub.");
        }

        // Identifier.parse throws on a malformed ID; move catches that and turns it into a
        // failure.
        ServerLevel level = owner.getLevel(ResourceKey.create(
                Registries.DIMENSION, Identifier.parse(config.dimension())));
        if (level == null) return failure("The configured hub dimension is unavailable.");

        BlockPos pos = new BlockPos(config.spawnX(), config.spawnY(), config.spawnZ());
        // Loads the landing chunk so the block reads below see real blocks. The arithmetic shift
        // floors negative coordinates, so x -17 gives chunk -2.
        level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (!current(player) || !permission.permits(player, level, pos)) {
            return failure("Hub travel is held: both locations must have current PvE mode authority.");
        }

        // Centres the player on the block in X and Z with feet at the block's base; spawn (10, 65,
        // -3) gives (10.5, 65, -2.5).
        double x = pos.getX() + 0.5, y = pos.getY(), z = pos.getZ() + 0.5;
        AABB aabb = player.getDimensions(Pose.STANDING).makeBoundingBox(x, y, z);
        BlockState floor = level.getBlockState(pos.below());
        // The standing box must fit entirely inside the hub bounds and world border, stand on a
        // full, dry, non-hazardous floor, have air at feet and head, and meet no block collisions.
        if (!level.isInsideBuildHeight(pos.below()) || !level.isInsideBuildHeight(pos.above())
                || !level.getWorldBorder().isWithinBounds(aabb)
                || !config.contains(config.dimension(), x, y, z)
                || aabb.minX < config.minX() || aabb.maxX > config.maxX()
                || aabb.minY < config.minY() || aabb.maxY > config.maxY()
                || aabb.minZ < config.minZ() || aabb.maxZ > config.maxZ()
                || !floor.isCollisionShapeFullBlock(level, pos.below()) || !floor.getFluidState().isEmpty()
                || hazardous(floor) || !level.getBlockState(pos).isAir()
                || !level.getBlockState(pos.above()).isAir()
                || level.getBlockCollisions(player, aabb).iterator().hasNext()) {
            return failure("Hub arrival is held: the configured landing area is not safe and clear.");
        }

        // Permission is checked again after the safety scan, so a change during the scan holds the
        // arrival.
        if (!current(player) || !permission.permits(player, level, pos)) {
            return failure("Hub travel authority changed before arrival.");
        }
        // An empty relative set makes every coordinate absolute. The position check allows drift
        // of at most 0.001 blocks, the square root of 1e-6.
        if (!player.teleportTo(level, x, y, z, Set.of(), config.journey().yaw(), 0.0f, false)
                || !current(player) || player.level() != level
                || player.position().distanceToSqr(x, y, z) > 1.0e-6) {
            return failure("Hub arrival was not confirmed. No guide success was recorded.");
        }
        // Resets accumulated fall distance and velocity so a rescued falling player does not take
        // the fall on landing.
        player.fallDistance = 0.0;
        player.setDeltaMovement(Vec3.ZERO);
        armed.put(player, false);
        player.sendSystemMessage(Component.literal(
                "Welcome to Monkey Plaza. Use /primalrealms hub to return; open Field Guide for help."));
        // A confirmed first arrival hands off to the intro when supported; otherwise send the guide payload.
        if (firstArrival && intro != null && HubIntroRuntime.supports(player)) {
            intro.firstArrivalConfirmed(player);
        } else if (player.connection.hasChannel(HubGuidePayload.TYPE)) {
            PacketDistributor.sendToPlayer(player,
                    new HubGuidePayload(player.getUUID(), firstArrival));
        }
        return new Result(true, "Returned safely to Monkey Plaza.");
    }

    /**
     * Floor blocks that hurt, burn or trap a player standing on or in them.
     */
    private static boolean hazardous(BlockState state) {
        return state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS)
                || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.WITHER_ROSE)
                || state.is(Blocks.SWEET_BERRY_BUSH);
    }

    private static Result failure(String message) {
        return new Result(false, message);
    }
}
