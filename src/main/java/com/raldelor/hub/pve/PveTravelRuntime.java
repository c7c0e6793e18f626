/*
 * Runs server-side PvE travel from a hub gate to a target dimension, acting as the port that
 * PveTravelAsync calls for world checks, chunk loading and the final teleport. A right-click on
 * the gate's south face opens an offer through the engine, the client's Select packet drives the
 * choice, and the engine calls back into admit, surface, safe and move before finished reports the
 * result. Home saving and two-step home removal go through HomeAuthority, with a guard that
 * rechecks the player's context just before storage commits. Nearly every entry point first
 * requires the owner server thread and a current session, so a stale player, connection or level
 * turns a request into a refusal.
 */
package com.raldelor.hub.pve;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Holds per-player state in plain maps and sets with no locking; the entry points that touch them
 * either check isSameThread first or run from server events and packet handling.
 */
public final class PveTravelRuntime implements PveTravelAsync.Port {
   private static final Logger LOGGER = LogUtils.getLogger();

   /**
    * Only ALLOW lets safe() accept a destination; DENY and UNKNOWN both refuse it.
    */
   public enum Decision {
      ALLOW,
      DENY,
      UNKNOWN
   }

   /**
    * The runtime hands save and remove a guard lambda that throws HomeCheckpoint.PermissionDenied
    * when the player's context has changed since the request was checked.
    */
   public interface HomeAuthority {
      Optional<PveTravel.Base> owned(UUID actor);

      void save(UUID actor, PveTravel.Point point, Runnable commitGuard) throws IOException;

      /**
       * Storage ports that do not override this refuse every removal, which confirmHomeRemoval
       * reports as a plain refusal.
       */
      default void remove(UUID actor, String expectedStamp, Runnable commitGuard) throws IOException {
         throw new HomeCheckpoint.Refused("Home removal is unavailable for this storage port");
      }
   }

   /**
    * Asked with the hazard-inflated body box of a candidate landing point and the travel choice it
    * came from.
    */
   @FunctionalInterface
   public interface Claims {
      Decision permits(ServerPlayer player, ServerLevel level, AABB area, PveTravel.Choice choice);
   }

   /**
    * Checked against the player's own block at the gate and in removal context, and against the
    * landing block in safe().
    */
   @FunctionalInterface
   public interface ModePermission {
      boolean permits(ServerPlayer player, ServerLevel level, BlockPos pos);
   }
   /**
    * Settings rejects any denied-block set that lacks one of these ids, so terrain() always
    * refuses landings that touch them.
    */
   public static final Set<String> MINIMUM_HAZARDS = Set.of("minecraft:magma_block", "minecraft:cactus", "minecraft:campfire", "minecraft:soul_campfire", "minecraft:fire", "minecraft:soul_fire", "minecraft:powder_snow", "minecraft:wither_rose", "minecraft:sweet_berry_bush");

   private final MinecraftServer owner;
   private final Settings settings;
   private final HomeAuthority homes;
   private final Claims claims;
   private final ModePermission modes;
   private final PveTravelAsync engine;
   /**
    * Per actor, the server tick before which saveHome refuses a new save; cleared on logout and
    * deactivation.
    */
   private final Map<UUID, Long> nextSave = new HashMap<>();
   /**
    * Identity set of chunk admissions whose tickets are still placed; close() removes an entry,
    * and any entry left at deactivation puts the runtime into the held state.
    */
   private final Set<NativeAdmission> tickets = Collections.newSetFromMap(new IdentityHashMap<>());
   /**
    * Actors whose teleport is in progress, so the dimension-change event caused by that teleport
    * does not retire their engine state.
    */
   private final Set<UUID> committing = new HashSet<>();
   /**
    * Caps open-refusal diagnostics at four log lines for the life of this runtime.
    */
   private int openDiagnosticRemaining = 4;
   private boolean active;
   /**
    * Once set, current() returns false for every session, so all travel stops until a new runtime
    * is built.
    */
   private boolean resourceHeld;

    /**
     * The engine receives this runtime as its port, random UUIDs for tokens, a SecureRandom and
     * System.nanoTime as its clock.
     */
    public PveTravelRuntime(MinecraftServer server, Settings settings, HomeAuthority homes, Claims claims, ModePermission modes) {
      this.owner = Objects.requireNonNull(server);
      this.settings = Objects.requireNonNull(settings);
      this.homes = Objects.requireNonNull(homes);
      this.claims = Objects.requireNonNull(claims);
      this.modes = Objects.requireNonNull(modes);
      this.engine = new PveTravelAsync(settings.policy, this, UUID::randomUUID, new SecureRandom(), System::nanoTime);
   }

   /**
    * Travel stays refused until this is called on the server thread, because current() requires
    * active.
    */
   public void activate() {
      if (!this.owner.isSameThread()) {
         throw new IllegalStateException("Owner thread");
      } else {
         this.active = true;
      }
   }

   /**
    * Compares by identity, so a new server instance in the same process never matches.
    */
   public boolean belongsTo(MinecraftServer server) {
      return this.owner == server;
   }
   /**
    * Yields the target dimension id only when the player already stands in the live target level
    * and that level differs from the hub; any other case, including a held engine or a server not
    * yet ready, yields empty.
    */
   public Optional<String> presentationTarget(ServerPlayer player) {
      if (player == null || !this.owner.isSameThread() || this.engine.cleanupHeld()
            || !this.current(this.session(player)) || !this.owner.isReady()) {
         return Optional.empty();
      }
      String target = this.settings.policy.targetDimension();
      ServerLevel targetLevel = this.target();
      return target.equals(this.settings.hubDimension)
            || targetLevel == null || player.level() != targetLevel
            ? Optional.empty() : Optional.of(target);
   }

   /**
    * Drops pending removals, engine state and save cooldowns, but keeps ticket handles; if any
    * remain, resourceHeld is set and never cleared here.
    */
   public void deactivate() {
      if (!this.owner.isSameThread()) {
         throw new IllegalStateException("Travel deactivation owner thread");
      } else {
         this.active = false;
         this.pendingHomeRemovals.clear();
         this.engine.clear();
         this.nextSave.clear();
         if (!this.tickets.isEmpty()) {
            this.resourceHeld = true;
            LOGGER.error("Owned PvE ticket cleanup remains held; {} ticket handles retained without retry", this.tickets.size());
         }
      }
   }

   /**
    * True while a cleanup failure here or in the engine is recorded, or while any chunk ticket is
    * still open.
    */
   public boolean cleanupHeld() {
      return this.resourceHeld || this.engine.cleanupHeld() || !this.tickets.isEmpty();
   }

   /**
    * Snapshots the player, connection and level by reference; the int tick count is read as
    * unsigned, so a wrapped negative count still gives a non-negative tick.
    */
   private PveTravel.Session session(ServerPlayer player) {
      return new PveTravel.Session(
         player.getUUID(), player, player.connection, player.level(), Integer.toUnsignedLong(this.owner.getTickCount())
      );
   }

   /**
    * The session stays valid only while the same player object is online under the same UUID, with
    * the same connection and level, on this running server, and free to travel: alive, not
    * removed, not spectating, riding, carrying riders or sleeping.
    */
   @Override
   public boolean current(PveTravel.Session session) {
      if (!this.active || this.resourceHeld || !this.owner.isSameThread() || ServerLifecycleHooks.getCurrentServer() != this.owner || !this.owner.isRunning() || this.owner.isStopped() || this.owner.isShutdown()) {
         return false;
      } else if (!(session.player() instanceof ServerPlayer online)) {
         return false;
      } else {
         return online.connection == session.connection()
               && online.level() == session.level()
               && online.level().getServer() == this.owner
               && this.owner.getLevel(online.level().dimension()) == online.level()
               && this.owner.getPlayerList().getPlayer(session.actor()) == online
               && online.getUUID().equals(session.actor())
               && online.getUUID().equals(online.getGameProfile().id())
               && online.isAlive()
               && !online.isRemoved()
               && !online.isSpectator()
               && !online.isPassenger()
               && !online.isVehicle()
               && !online.isSleeping();
      }
   }

   /**
    * Block coordinates of a point; the dimension is dropped.
    */
   private static BlockPos block(PveTravel.Point point) {
      return new BlockPos(point.x(), point.y(), point.z());
   }

   private ServerLevel target() {
      return this.owner.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(this.settings.policy.targetDimension())));
   }

   /**
    * Accepts a claimed gate block only when it lies inside the gate bounds, matches the block
    * PveGateSurface expects at that spot, and the player can see and reach its south face from the
    * south side.
    */
   @Override
   public boolean atGate(PveTravel.Session session, PveTravel.Point point) {
      if (!this.current(session) || !this.settings.hubDimension.equals(point.dimension()) || !this.settings.gate.contains(point)) {
         return false;
      } else {
         String expectedBlock = PveGateSurface.expected(point.x(), point.y(), point.z());
         if (expectedBlock == null) return false;
         ServerPlayer player = (ServerPlayer)session.player();
         ServerLevel level = player.level();
         BlockPos pos = block(point);
         // Shifting by 4 gives the chunk coordinate; an unloaded gate chunk is refused without
         // loading it.
         if (!level.dimension().identifier().toString().equals(this.settings.hubDimension) || !level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return false;
         } else if (player.getEyePosition().z < point.z() + 1.0) {
            return false;
         } else if (!player.isWithinBlockInteractionRange(pos, 0.0) || !player.mayInteract(level, pos)) {
            return false;
         } else if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) > this.settings.reach * this.settings.reach) {
            return false;
         } else if (!expectedBlock.equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString())) {
            return false;
         } else {
            // The collider ray from eye to block centre must hit this exact block on its south
            // face, so a block in the way or a side hit refuses.
            BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(), Vec3.atCenterOf(pos), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // current() is checked last again because the mode permission call above runs unshown
            // code.
            return hit.getType() == HitResult.Type.BLOCK
               && hit.getBlockPos().equals(pos)
               && hit.getDirection() == Direction.SOUTH
               && this.modes.permits(player, level, player.blockPosition())
               && this.current(session);
         }
      }
   }

    /**
     * A null Optional from storage raises NullPointerException; a base owned by someone else or
     * landing outside the target dimension is treated as absent.
     */
    @Override
    public Optional<PveTravel.Base> ownedBase(PveTravel.Session session) {
        return this.current(session)
            ? Objects.requireNonNull(this.homes.owned(session.actor()))
            .filter(base -> base.owner().equals(session.actor()) && base.landing().dimension().equals(this.settings.policy.targetDimension()))
            : Optional.empty();
    }

   /**
    * Returns null when the session is stale, the target level is not loaded, or its respawn data
    * names another dimension.
    */
   @Override
   public PveTravel.Point spawn(PveTravel.Session session) {
      if (!this.current(session)) {
         return null;
      } else {
         ServerLevel level = this.target();
         if (level == null) return null;
         LevelData.RespawnData spawn = level.getRespawnData();
         if (!spawn.dimension().equals(level.dimension())) return null;
         BlockPos pos = spawn.pos();
         return new PveTravel.Point(this.settings.policy.targetDimension(), pos.getX(), pos.getY(), pos.getZ());
      }
   }

   /**
    * Places a chunk ticket around the landing column and returns a handle that the engine polls;
    * every refusal returns a handle whose poll is FAILED.
    */
   @Override
   public PveTravelAsync.Admission admit(PveTravel.Session session, int x, int z, int maxChunks, int maxTicks) {
      if (!this.current(session) || this.target() == null) {
         return failedAdmission();
      } else {
         // Standing footprint centred on the block column at y 0; only its width matters for the
         // radius below.
         AABB footprint = ((ServerPlayer)session.player()).getDimensions(Pose.STANDING).makeBoundingBox(x + 0.5, 0.0, z + 0.5);
         AABB hazards = footprint.inflate(this.settings.hazardRadius, 0.0, this.settings.hazardRadius);
         if (!PveTravel.boundedEnvelope(hazards.minX, hazards.minY, hazards.minZ, hazards.maxX, hazards.maxY, hazards.maxZ)) {
            return failedAdmission();
         } else {
            // Chunk radius needed to cover half the body width plus the hazard radius plus one
            // block of margin. For example, width 0.6 and hazardRadius 4 give ceil((0.3 + 4 + 1) /
            // 16) = ceil(0.33) = 1, so a 3x3 square of 9 chunks. Any radius above 2, or a square
            // larger than the chunk budget, is refused.
            int reach = (int)Math.ceil((Math.max(footprint.getXsize(), footprint.getZsize()) / 2.0 + this.settings.hazardRadius + 1.0) / 16.0);
            int chunks = (2 * reach + 1) * (2 * reach + 1);
            // Chunks grow as (2r+1) squared: radius 2 costs 25, so a budget of 24 refuses it.
            if (reach < 0 || reach > 2 || chunks > maxChunks) {
               return failedAdmission();
            } else {
               NativeAdmission admission = new NativeAdmission(session, this.target(), new ChunkPos(x >> 4, z >> 4), reach, chunks, maxTicks);
               // Registered before scheduling so that close() in the failure path finds and
               // removes it.
               this.tickets.add(admission);
               try {
                  admission.schedule();
               } catch (RuntimeException failed) {
                  try {
                     admission.close();
                  } catch (RuntimeException cleanupFailure) {
                     this.resourceHeld = true;
                     failed.addSuppressed(cleanupFailure);
                  }
                  LOGGER.error("PvE chunk admission failed; no replay", failed);
                  // The returned failed handle still reports the computed chunk cost, not zero.
                  return failedAdmission(chunks);
               }
               return admission;
            }
         }
      }
   }

    private static PveTravelAsync.Admission failedAdmission() {
        return failedAdmission(0);
    }

    /**
     * Handle for a refused admission: poll is always FAILED and close does nothing, so the engine
     * can treat it like a real one.
     */
    private static PveTravelAsync.Admission failedAdmission(int chunks) {
        return new PveTravelAsync.Admission() {
            public int chunks() {
                return chunks;
            }

            public PveTravelAsync.LoadState poll() {
                return PveTravelAsync.LoadState.FAILED;
            }

            public void close() {
            }
        };
    }

   /**
    * One ticket placement around a centre chunk, owned by one session; the same type, position and
    * radius must be used to add and remove it.
    */
   private final class NativeAdmission implements PveTravelAsync.Admission {
      final PveTravel.Session source;
      final ServerLevel level;
      final ChunkPos pos;
      final int radius;
      final int cost;
      final TicketType type;
      CompletableFuture<?> future;
      boolean closed;

      NativeAdmission(PveTravel.Session source, ServerLevel level, ChunkPos pos, int radius, int cost, int maxTicks) {
         this.source = source;
         this.level = level;
         this.pos = pos;
         this.radius = radius;
         this.cost = cost;
         // Each admission gets its own TicketType instance, built from maxTicks plus two; close()
         // removes tickets of this same instance.
         this.type = new TicketType(maxTicks + 2L, 2);
      }

      void schedule() {
         this.future = this.level.getChunkSource().addTicketAndLoadWithRadius(this.type, this.pos, this.radius);
      }

      @Override
      public int chunks() {
         return this.cost;
      }

      /**
       * FAILED if closed, stale, the target level changed or nothing was scheduled; PENDING until
       * the future completes and then until every chunk in the square is present; READY after
       * that.
       */
      @Override
      public PveTravelAsync.LoadState poll() {
         if (this.closed || !PveTravelRuntime.this.current(this.source) || PveTravelRuntime.this.target() != this.level || this.future == null) {
            return PveTravelAsync.LoadState.FAILED;
         } else if (!this.future.isDone()) {
            return PveTravelAsync.LoadState.PENDING;
         } else {
            try {
               // A completed future whose value is not a successful ChunkResult fails the load.
               if (!(this.future.getNow(null) instanceof ChunkResult result) || !result.isSuccess()) {
                  return PveTravelAsync.LoadState.FAILED;
               }
               // With radius 1 around chunk (10, -3) this checks x 9..11 and z -4..-2, nine
               // chunks.
               for (int x = this.pos.x() - this.radius; x <= this.pos.x() + this.radius; x++) {
                  for (int z = this.pos.z() - this.radius; z <= this.pos.z() + this.radius; z++) {
                     if (this.level.getChunkSource().getChunkNow(x, z) == null) {
                        return PveTravelAsync.LoadState.PENDING;
                     }
                  }
               }
               return PveTravelAsync.LoadState.READY;
            } catch (RuntimeException failed) {
               LOGGER.error("PvE async chunk result failed; no replay", failed);
               return PveTravelAsync.LoadState.FAILED;
            }
         }
      }

      /**
       * Repeat calls after success do nothing; if the ticket removal throws, closed stays false
       * and the handle stays in tickets, which keeps cleanupHeld() true.
       */
      @Override
      public void close() {
         if (!this.closed) {
            if (!PveTravelRuntime.this.owner.isSameThread()) {
               throw new IllegalStateException("Ticket release owner thread");
            } else {
               this.level.getChunkSource().removeTicketWithRadius(this.type, this.pos, this.radius);
               this.closed = true;
               PveTravelRuntime.this.tickets.remove(this);
            }
         }
      }
   }

   /**
    * Reads the MOTION_BLOCKING_NO_LEAVES heightmap for the column only when its chunk is already
    * loaded; this never loads a chunk.
    */
   @Override
   public Optional<PveTravel.Point> surface(PveTravel.Session session, int x, int z) {
      ServerLevel level = this.target();
      if (!this.current(session) || level == null || level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) {
         return Optional.empty();
      }
      return Optional.of(new PveTravel.Point(this.settings.policy.targetDimension(), x,
            level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z));
   }

   /**
    * Standing box centred on the block column with its feet at the point's y.
    */
   private AABB body(ServerPlayer player, PveTravel.Point point) {
      return player.getDimensions(Pose.STANDING).makeBoundingBox(point.x() + 0.5, point.y(), point.z() + 0.5);
   }

   /**
    * Checks a landing spot without loading chunks: bounded and in-border hazard zone, full solid
    * dry floor, air at feet and head, no fluid or denied block anywhere in the zone from the floor
    * to the top of the body, and no collisions or entities in the body box.
    */
   private boolean terrain(ServerPlayer player, ServerLevel level, PveTravel.Point point) {
      BlockPos feet = block(point);
      AABB body = this.body(player, point);
      AABB zone = body.inflate(this.settings.hazardRadius, 0.0, this.settings.hazardRadius);
      if (!PveTravel.boundedEnvelope(zone.minX, zone.minY, zone.minZ, zone.maxX, zone.maxY, zone.maxZ)) {
         return false;
      } else if (!level.isInsideBuildHeight(feet.below()) || !level.isInsideBuildHeight(feet.above())) {
         return false;
      } else if (!level.getWorldBorder().isWithinBounds(zone)) {
         return false;
      } else {
         int minX = (int)Math.floor(zone.minX);
         int maxX = (int)Math.floor(zone.maxX);
         int minZ = (int)Math.floor(zone.minZ);
         int maxZ = (int)Math.floor(zone.maxZ);

         // Every chunk that the hazard zone touches must already be loaded, else the spot is
         // refused.
         for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
               if (level.getChunkSource().getChunkNow(cx, cz) == null) {
                  return false;
               }
            }
         }

         // The floor needs a full-block collision shape and no fluid, so slabs, waterlogged blocks
         // and liquids fail here.
         BlockState floor = level.getBlockState(feet.below());
         if (!floor.isCollisionShapeFullBlock(level, feet.below()) || !floor.getFluidState().isEmpty()) {
            return false;
         } else if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()) {
            return false;
         } else {
            // For a body 1.8 tall at y 64, maxY is 65.8, so layers 63 to 65 are scanned across the
            // whole hazard square.
            for (int x = minX; x <= maxX; x++) {
               for (int z = minZ; z <= maxZ; z++) {
                  for (int y = point.y() - 1; y <= (int)Math.floor(body.maxY); y++) {
                     BlockPos checked = new BlockPos(x, y, z);
                     if (!level.isInsideBuildHeight(checked)) {
                        return false;
                     }

                     BlockState state = level.getBlockState(checked);
                     if (!state.getFluidState().isEmpty() || this.settings.deniedBlocks.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString())) {
                        return false;
                     }
                  }
               }
            }

            // Only the body box, not the hazard zone, must be free of collisions and of other
            // entities.
            return level.noCollision(player, body) && level.getEntities(player, body).isEmpty();
         }
      }
   }

    /**
     * RANDOM picks must also lie inside the circle with the whole body and between the policy's y
     * limits; every choice then needs ALLOW from claims on the hazard-inflated body and mode
     * permission at the landing block.
     */
    @Override
    public boolean safe(PveTravel.Session session, PveTravel.Point point, PveTravel.Choice choice, PveTravel.Circle circle) {
        if (this.current(session) && point.dimension().equals(this.settings.policy.targetDimension())) {
            ServerPlayer player = (ServerPlayer)session.player();
            ServerLevel level = this.target();
            if (level != null && this.terrain(player, level, point)) {
                AABB body = this.body(player, point);
                if (choice == PveTravel.Choice.RANDOM
                    && (circle == null
                    || !circle.contains(point.x(), point.z())
                    || !circle.bodyInside(body.minX, body.minZ, body.maxX, body.maxZ)
                    || point.y() < this.settings.policy.minY()
                    || point.y() > this.settings.policy.maxY())) {
                    return false;
                } else {
                    Decision claim = this.claims.permits(player, level, body.inflate(this.settings.hazardRadius, 0.0, this.settings.hazardRadius), choice);
                    // current() and target identity are rechecked after the claims and mode calls,
                    // since those run unshown code.
                    return claim == Decision.ALLOW
                        && this.modes.permits(player, level, block(point))
                        && this.current(session)
                        && this.target() == level;
                }
            } else {
                return false;
            }
         } else {
            return false;
         }
      }

    /**
     * Returns MOVED only when the teleport is confirmed in place; a refused check before commit
     * gives DENIED, a false commit gate gives TIMED_OUT, and anything doubtful after the teleport
     * gives COMMIT_UNCONFIRMED.
     */
    @Override
    public PveTravel.Status move(
        PveTravel.Session session,
        PveTravel.Point target,
        PveTravel.Choice choice,
        PveTravel.Base base,
        PveTravel.Point claimedGate,
        PveTravel.Circle circle,
        BooleanSupplier commitGate
    ) {
        if (this.atGate(session, claimedGate) && this.safe(session, target, choice, circle)) {
            // For OWNED_BASE the base the engine carried must still equal the base storage reports
            // now.
            if (choice == PveTravel.Choice.OWNED_BASE && (base == null || !base.equals(this.ownedBase(session).orElse(null)))) {
                return PveTravel.Status.DENIED;
            }
            ServerPlayer player = (ServerPlayer)session.player();
            ServerLevel level = this.target();
            // Gate and terrain are checked again just before commit; a non-finite yaw is refused
            // because it is passed into the teleport.
            if (level != null && this.current(session) && this.atGate(session, claimedGate) && this.terrain(player, level, target) && Float.isFinite(player.getYRot())) {
                if (!commitGate.getAsBoolean()) {
                    return PveTravel.Status.TIMED_OUT;
                } else {
                    boolean teleported;
                    // Marked for the duration of the call so changedLevel() leaves the engine
                    // entry alone during this teleport.
                    this.committing.add(session.actor());
                    try {
                        // Lands in the block centre with the current yaw and pitch 0.
                        teleported = player.teleportTo(level, target.x() + 0.5, target.y(), target.z() + 0.5, Set.of(), player.getYRot(), 0.0F, false);
                    } finally {
                        this.committing.remove(session.actor());
                    }

                    // Confirmation needs the same connection, the target level and a position
                    // within 0.001 blocks, a squared distance of 1.0E-6.
                    if (teleported
                        && this.current(this.session(player))
                        && player.connection == session.connection()
                        && player.level() == level
                        && !(player.position().distanceToSqr(target.x() + 0.5, target.y(), target.z() + 0.5) > 1.0E-6)) {
                        // Clears fall distance and motion so the player does not carry momentum or
                        // fall damage into the landing.
                        player.fallDistance = 0.0;
                        player.setDeltaMovement(Vec3.ZERO);
                        return PveTravel.Status.MOVED;
                    } else {
                        return PveTravel.Status.COMMIT_UNCONFIRMED;
                    }
                }
            } else {
                return PveTravel.Status.DENIED;
            }
         } else {
            return PveTravel.Status.DENIED;
         }
      }

   @Override
   public void failure(PveTravel.Session session, RuntimeException failed) {
      LOGGER.error("PvE request failed; no automatic repeat or rollback", failed);
   }

   /**
    * Reports only to the player still on the same connection; the warning text is sent for the two
    * unconfirmed statuses, and the result packet only when the client has that channel.
    */
   @Override
   public void finished(PveTravel.Session session, UUID request, PveTravel.Status status) {
      ServerPlayer player = this.owner.getPlayerList().getPlayer(session.actor());
      if (player == null || player.connection != session.connection()) {
         return;
      }
      if (status == PveTravel.Status.COMMIT_UNCONFIRMED || status == PveTravel.Status.CLEANUP_FAILED) {
         player.sendSystemMessage(Component.literal(
               "PvE travel could not be confirmed safely. Do not repeat it or guess a return. "
                     + "Ask the server team to inspect your location and the travel result."));
      }
      if (player.connection.hasChannel(PveTravelPackets.Result.TYPE)) {
         PacketDistributor.sendToPlayer(player, new PveTravelPackets.Result(request, status));
      }
   }

   /**
    * Logs at most a few refusal snapshots; every throwable, including a failing snapshot, is
    * swallowed.
    */
   private void logOpenRefusal(PveTravel.Session session, PveTravel.Point origin, PveTravel.Status status) {
      try {
         if (!this.owner.isSameThread() || this.openDiagnosticRemaining <= 0) {
            return;
         }
         this.openDiagnosticRemaining--;
         String snapshot;
         try {
            snapshot = this.engine.openSnapshot(session, origin).toString();
         } catch (Throwable failed) {
            snapshot = "OpenSnapshot[FAILED]";
         }
         LOGGER.info("PvE open refusal diagnostic status={} active={} resourceHeld={} {}",
               status, this.active, this.resourceHeld, snapshot);
      } catch (Throwable ignored) {
         // Diagnostics must never change the fail-closed interaction result.
      }
   }

   /**
    * Only main-hand clicks on a south face reach the gate check; a click that is not a valid gate
    * interaction is left to normal handling.
    */
   @SubscribeEvent
   public void click(PlayerInteractEvent.RightClickBlock event) {
      if (event.getEntity() instanceof ServerPlayer player
         && event.getHand() == InteractionHand.MAIN_HAND && event.getFace() == Direction.SOUTH) {
         PveTravel.Session session = this.session(player);
         BlockPos pos = event.getPos();
         PveTravel.Point point = new PveTravel.Point(
            player.level().dimension().identifier().toString(), pos.getX(), pos.getY(), pos.getZ()
         );
         if (!this.atGate(session, point)) {
            return;
         }

          // Cancelled as soon as the gate is confirmed, so even a missing companion or a refused
          // open never falls through to vanilla block use.
          event.setCanceled(true);
          event.setCancellationResult(InteractionResult.SUCCESS);
          if (!player.connection.hasChannel(PveTravelPackets.Offer.TYPE)
              || !player.connection.hasChannel(PveTravelPackets.Select.TYPE)
              || !player.connection.hasChannel(PveTravelPackets.Result.TYPE)) {
              player.sendSystemMessage(Component.literal("PvE travel needs the matching client companion."));
              return;
          }

          try {
            // A READY open yields a token offer sent to the client; any other status is logged
            // once as a diagnostic and the player gets a generic busy message.
            PveTravelAsync.Open opened = this.engine.open(session, point);
            if (opened.status() == PveTravel.Status.READY) {
                PveTravelAsync.Offer offer = opened.offer();
                PacketDistributor.sendToPlayer(
                    player,
                    new PveTravelPackets.Offer(
                        player.getUUID(),
                        offer.token(),
                        point.dimension(),
                        point.x(),
                        point.y(),
                        point.z(),
                        offer.lifetimeTicks(),
                        this.settings.policy.loadTicks(),
                        this.settings.reach,
                        offer.baseAvailable()
                    )
                );
            } else {
                logOpenRefusal(session, point, opened.status());
                player.sendSystemMessage(Component.literal("PvE travel is unavailable or busy."));
            }
             } catch (RuntimeException failure) {
                 // A failure while opening retires the player's engine state, so no half-open
                 // offer remains.
                 this.engine.retire(player.getUUID());
                 LOGGER.error("PvE offer/home lookup held", failure);
                 player.sendSystemMessage(Component.literal("Your PvE home/travel needs server review."));
             }
         }
      }

   /**
    * Packets from another server instance or off the owner thread are ignored.
    */
   public void select(ServerPlayer player, PveTravelPackets.Select packet) {
      if (!this.owner.isSameThread() || player.level().getServer() != this.owner) {
         return;
      }
      PveTravel.Status result;
      try {
         result = this.engine.choose(this.session(player), packet.token(), packet.choice());
      } catch (RuntimeException failure) {
         this.engine.retire(player.getUUID());
         LOGGER.error("PvE selection failed; no automatic repeat", failure);
         // A throwing choice is reported as COMMIT_UNCONFIRMED, which sends the player the review
         // warning.
         result = PveTravel.Status.COMMIT_UNCONFIRMED;
      }
      // A stale answer for a token that is still running is not reported to the player.
      if (result != PveTravel.Status.STALE || !this.engine.running(player.getUUID(), packet.token())) {
         this.finished(this.session(player), packet.token(), result);
      }
   }

   public record HomeRemovalPrompt(UUID token, String message) {}
   public record HomeRemovalReply(boolean success, String message) {}
   /**
    * One pending removal per actor, tied to the session snapshot, token, home stamp and a nanoTime
    * deadline.
    */
   private record PendingHomeRemoval(PveTravel.Session session, UUID token, String stamp, long expiresAt) {}
   private final Map<UUID, PendingHomeRemoval> pendingHomeRemovals = new HashMap<>();

   /**
    * Subtracting before comparing keeps expiry correct even if nanoTime values wrap.
    */
   private static boolean removalExpired(PendingHomeRemoval pending) {
      return System.nanoTime() - pending.expiresAt() >= 0L;
   }

   /**
    * Removal is allowed only from the hub or target dimension, with mode permission at the
    * player's block, while no teleport is in progress for them and the engine is not held.
    */
   private boolean removalContext(PveTravel.Session session) {
      if (!this.current(session) || this.engine.cleanupHeld()
         || this.committing.contains(session.actor())) {
         return false;
      }
      ServerPlayer player = (ServerPlayer) session.player();
      String dimension = player.level().dimension().identifier().toString();
      return (dimension.equals(this.settings.hubDimension)
         || dimension.equals(this.settings.policy.targetDimension()))
         && this.modes.permits(player, player.level(), player.blockPosition())
         && this.current(session);
   }

   /**
    * Any earlier pending request is dropped once the context passes, so only the newest token can
    * confirm.
    */
   public HomeRemovalPrompt requestHomeRemoval(ServerPlayer player) {
      if (player == null || !this.owner.isSameThread()) {
         return new HomeRemovalPrompt(null, "PvE home removal is unavailable.");
      }
      try {
         PveTravel.Session session = this.session(player);
         if (!this.removalContext(session)) {
            return new HomeRemovalPrompt(null,
                  "Use home removal from the Hub or PvE with current PvE permission.");
         }
         this.pendingHomeRemovals.remove(session.actor());
         Optional<PveTravel.Base> owned = this.ownedBase(session);
         if (owned.isEmpty()) {
            return new HomeRemovalPrompt(null,
                  "No PvE home is saved. Your bed and items are unchanged.");
         }
         UUID token = UUID.randomUUID();
         // Lifetime ticks turn into nanoseconds at 50 ms per tick; 200 ticks gives a deadline 10
         // seconds out.
         long expiresAt = System.nanoTime() + this.settings.policy.lifetimeTicks()
            * 50_000_000L;
         this.pendingHomeRemovals.put(session.actor(),
            new PendingHomeRemoval(session, token, owned.get().stamp(), expiresAt));
         return new HomeRemovalPrompt(token,
            "Remove your saved PvE home? Only the travel point is forgotten. "
               + "Your bed and items stay unchanged. This request expires.");
      } catch (RuntimeException failure) {
         LOGGER.error("PvE home removal prompt failed; no home write attempted", failure);
         return new HomeRemovalPrompt(null,
            "PvE home removal needs server review. No home write was attempted.");
      }
   }

   /**
    * Removes the home only if the token matches, the session is unchanged, the deadline has not
    * passed, and the stored stamp still matches the one seen at request time.
    */
   public HomeRemovalReply confirmHomeRemoval(ServerPlayer player, UUID token) {
      if (player == null || token == null || !this.owner.isSameThread()) {
         return removalReply(false, "Home removal is unavailable. Nothing was changed.");
      }
      PendingHomeRemoval pending = this.pendingHomeRemovals.get(player.getUUID());
      if (pending == null || !pending.token().equals(token)) {
         return removalReply(false,
            "This home-removal confirmation is no longer valid. Your current home was not changed.");
      }
      // The pending entry is consumed before any check, so each token gets exactly one attempt.
      this.pendingHomeRemovals.remove(player.getUUID());
      boolean storageStarted = false;
      try {
         PveTravel.Session current = this.session(player);
         if (!pending.session().same(current) || removalExpired(pending)
            || !this.removalContext(current)) {
            return removalReply(false,
               "Home removal expired or your session changed. Nothing was changed.");
         }
         Optional<PveTravel.Base> owned = this.ownedBase(current);
         if (owned.isEmpty()) {
            return removalReply(false, "No PvE home is saved. Nothing was changed.");
         }
         if (!pending.stamp().equals(owned.get().stamp())) {
            return removalReply(false,
               "Your home changed. Start a new removal request; the current home was not changed.");
         }
         // Set just before the storage call so failure messages can tell whether a write may have
         // begun.
         storageStarted = true;
         this.homes.remove(current.actor(), pending.stamp(), () -> {
            // The guard checks the original request session, so a change in between refuses the
            // write inside storage.
            if (removalExpired(pending) || !this.removalContext(pending.session())) {
               throw new HomeCheckpoint.PermissionDenied("Home removal session/permission changed");
            }
         });
         return removalReply(true,
            "Your saved PvE home was removed. Your bed and items are unchanged.");
      } catch (HomeCheckpoint.Refused refused) {
         // A refusal carrying a global or actor fault, or any suppressed exception, needs review;
         // a bare refusal means only the home or permission changed.
         boolean actorWorldCleanup = HomeCheckpoint.has(refused, HomeCheckpoint.GlobalFault.class)
            || HomeCheckpoint.has(refused, HomeCheckpoint.ActorFault.class)
            || refused.getSuppressed().length != 0;
         if (actorWorldCleanup) {
            LOGGER.error("PvE removal refusal also carried an actor/world/cleanup failure", refused);
            return removalReply(false,
               "Home removal needs server review. Do not repeat this request.");
         }
         return removalReply(false,
            "Home or permission changed. No home was removed by this request.");
      } catch (IOException | RuntimeException failure) {
         LOGGER.error("PvE home removal failed; recovery bytes retained, no automatic retry",
            failure);
         return removalReply(false, storageStarted
            ? "Home removal was not confirmed. Recovery bytes are retained; ask the server team before retrying."
            : "Home removal is unavailable. No home write was attempted.");
      }
   }

   /**
    * Needs the same token and an unchanged session; otherwise the pending entry is left in place.
    */
   public HomeRemovalReply cancelHomeRemoval(ServerPlayer player, UUID token) {
      if (player == null || token == null || !this.owner.isSameThread()) {
         return removalReply(false, "No current home-removal request. Nothing was changed.");
      }
      PendingHomeRemoval pending = this.pendingHomeRemovals.get(player.getUUID());
      if (pending == null || !pending.token().equals(token)
         || !pending.session().same(this.session(player))) {
         return removalReply(false, "No current home-removal request. Nothing was changed.");
      }
      this.pendingHomeRemovals.remove(player.getUUID());
      return removalReply(true, "Home removal cancelled. No home was changed by this request.");
   }

   private static HomeRemovalReply removalReply(boolean success, String message) {
      return new HomeRemovalReply(success, message);
   }


   /**
    * Saves the player's current block as their home when it passes safe() as an OWNED_BASE
    * landing, limited by a per-player cooldown.
    */
   public String saveHome(ServerPlayer player) {
       // Saving clears any pending removal, so a removal token issued before this save can no
       // longer confirm.
       if (player != null && this.owner.isSameThread()) this.pendingHomeRemovals.remove(player.getUUID());
       boolean storageStarted = false;
       try {
         PveTravel.Session session = this.session(player);
         BlockPos pos = player.blockPosition();
         PveTravel.Point point = new PveTravel.Point(
            player.level().dimension().identifier().toString(), pos.getX(), pos.getY(), pos.getZ()
         );
         if (!this.current(session)
            || !point.dimension().equals(this.settings.policy.targetDimension())
            || !this.safe(session, point, PveTravel.Choice.OWNED_BASE, null)) {
            return "Home was not saved. Stand at a safe permitted PvE location.";
         }
         // With no entry the default Long.MIN_VALUE lets the first save through.
         if (session.tick() < this.nextSave.getOrDefault(session.actor(), Long.MIN_VALUE)) {
            return "Please wait before saving your home again.";
         }
         // The cooldown is set before the storage call, so a failed or refused write still uses it
         // up; reopenTicks 600 blocks saves until 600 ticks later.
         this.nextSave.put(session.actor(), session.tick() + this.settings.policy.reopenTicks());
         storageStarted = true;
         // The guard refuses the write if the player moved off the block or the spot stopped
         // passing safe().
         this.homes.save(session.actor(), point, () -> {
            if (!this.current(session) || !player.blockPosition().equals(pos)
               || !this.safe(session, point, PveTravel.Choice.OWNED_BASE, null)) {
               throw new HomeCheckpoint.PermissionDenied("Home authority/location changed");
            }
         });
         // A session that went stale during the write is reported for review instead of success.
         return this.current(session)
            ? "PvE home saved. This is a travel point, not a land claim."
            : "Home result needs server review. No travel attempted.";
      } catch (HomeCheckpoint.Refused refused) {
         boolean actorWorldCleanup = HomeCheckpoint.has(refused, HomeCheckpoint.GlobalFault.class)
            || HomeCheckpoint.has(refused, HomeCheckpoint.ActorFault.class)
            || refused.getSuppressed().length != 0;
         if (actorWorldCleanup) {
            LOGGER.error("PvE refusal also carried an actor/world/cleanup failure; review required", refused);
            return "Home saving needs server review. Do not repeat this request.";
         }
         return "Home was not changed: permission or location was refused.";
      } catch (IOException | RuntimeException failure) {
         LOGGER.error("PvE home request failed; original actor/world/policy cause retained, no automatic repeat", failure);
         return storageStarted
            ? "This home save was not confirmed. Recovery bytes are retained; ask the server team before retrying."
            : "PvE home saving is unavailable. No home write was attempted. Ask the server team.";
      }
   }

   /**
    * Logout drops the player's engine state, save cooldown and pending removal.
    */
   @SubscribeEvent
   public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
      if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
         this.engine.retire(player.getUUID());
         this.nextSave.remove(player.getUUID());
         this.pendingHomeRemovals.remove(player.getUUID());
      }
   }

   @SubscribeEvent
   public void changedLevel(PlayerEvent.PlayerChangedDimensionEvent event) {
      if (event.getEntity() instanceof ServerPlayer player && player.level().getServer() == this.owner) {
         this.pendingHomeRemovals.remove(player.getUUID());
         // A dimension change caused by this runtime's own teleport keeps the engine entry; any
         // other change retires it.
         if (!this.committing.contains(player.getUUID())) this.engine.retire(player.getUUID());
      }
   }

   /**
    * Each tick first purges expired or stale removal requests, then advances the engine with the
    * unsigned tick count.
    */
   @SubscribeEvent
   public void tick(ServerTickEvent.Post event) {
      if (event.getServer() == this.owner && this.active) {
         this.pendingHomeRemovals.values()
            .removeIf(pending -> removalExpired(pending) || !this.current(pending.session()));
         this.engine.tick(Integer.toUnsignedLong(this.owner.getTickCount()));
      }
   }

   /**
    * Validated travel settings: the hub id must equal one fixed value, reach lies in 1 to 8,
    * hazard radius in 0 to 4, and denied blocks must hold every minimum hazard with at most 256
    * ids.
    */
   public record Settings(
      PveTravel.Policy policy,
      String hubDimension,
      PveTravel.Bounds gate,
      double reach,
      int hazardRadius,
      Set<String> deniedBlocks
   ) {
      public Settings {
         policy = Objects.requireNonNull(policy);
         gate = Objects.requireNonNull(gate);
         if (!"primalrealms:hub".equals(hubDimension)
            || !Double.isFinite(reach)
            || reach < 1.0
            || reach > 8.0
            || hazardRadius < 0
            || hazardRadius > 4
            || deniedBlocks == null
            || !deniedBlocks.containsAll(MINIMUM_HAZARDS)
            || deniedBlocks.size() > 256) {
            throw new IllegalArgumentException("Explicit gate/hazard policy");
         }
         // Stored as an immutable copy, so later changes to the caller's set do not reach the
         // runtime.
         Set<String> copied = Set.copyOf(deniedBlocks);
         for (String id : copied) {
            // Identifier.parse throws on a malformed id, so a bad entry fails construction.
            Identifier.parse(id); // rejects malformed block ids
         }
         deniedBlocks = copied;
      }
   }
}
