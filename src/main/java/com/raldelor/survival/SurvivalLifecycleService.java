/*
 * Tracks survival state (hydration and strain for each realm mode) for each player, on the server
 * thread, and stores it as a verified policy envelope in a player attachment. Login, respawn and
 * each server tick capture a Context and build the next envelope by resuming, stepping the kernel
 * or recovering water. They write it through commit, which checks that the attachment still holds
 * the expected record before and after writing. All handlers share the sessions, clones, holds and
 * notices maps, and a rejected step moves a player into holds. Respawn acts only on a clone entry
 * left by onClone for the same player instance.
 */
package com.raldelor.survival;

import com.mojang.logging.LogUtils;
import com.raldelor.ecology.ConfiguredModeAuthority;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;
import com.raldelor.survival.persistence.PlayerSurvivalData;
import com.raldelor.survival.persistence.SurvivalAdmissionGate;
import com.raldelor.survival.persistence.SurvivalAttachments;
import com.raldelor.survival.persistence.SurvivalDiskLoadTracked;
import com.raldelor.survival.persistence.SurvivalLoadTracked;
import com.raldelor.survival.persistence.SurvivalPlayerLoadState;
import com.raldelor.survival.persistence.SurvivalPolicyEnvelope;
import com.raldelor.survival.persistence.SurvivalRespawnReset;
import com.raldelor.survival.persistence.SurvivalSavedRecord;
import com.raldelor.survival.persistence.SurvivalSessionResume;
import com.raldelor.survival.sampler.SurvivalEnvironmentSampler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.SwingAnimation;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class SurvivalLifecycleService {
    /**
     * Persistent-data key marking a starter water bottle still owed. It is set on a verified first
     * world join with a new record, copied across clones, and cleared only once the bottle lands
     * in the inventory.
     */
    private static final String STARTER_WATER_PENDING =
            "primalrealms:starter_water_pending";

    /**
     * Immutable survival settings whose canonical constructor rejects incomplete or out-of-range
     * values. A null thermalRecoveryByRealm selects envelope format 2 and skips thermal recovery,
     * and a null health skips health damage.
     */
    public record Config(
            SurvivalKernel.Policy kernel,
            Map<EcologyPolicy.Mode,SurvivalExposurePolicy.Config> exposure,
            int maximumClockGap,
            int initialHydration,
            int initialStrain,
            int waterRecovery,
            Health health,
            Map<EcologyPolicy.Mode,Integer> thermalRecoveryByRealm
    ) {
        /**
         * Shorter form with neither a health schedule nor thermal recovery; it delegates with
         * health set to null.
         */
        public Config(
                SurvivalKernel.Policy kernel,
                Map<EcologyPolicy.Mode,SurvivalExposurePolicy.Config> exposure,
                int maximumClockGap,
                int initialHydration,
                int initialStrain,
                int waterRecovery
        ) { this(kernel, exposure, maximumClockGap, initialHydration, initialStrain,
                waterRecovery, null); }

        /**
         * Delegates with thermalRecoveryByRealm set to null, so bound and initial use envelope
         * format version 2.
         */
        public Config(
                SurvivalKernel.Policy kernel,
                Map<EcologyPolicy.Mode,SurvivalExposurePolicy.Config> exposure,
                int maximumClockGap,
                int initialHydration,
                int initialStrain,
                int waterRecovery,
                Health health
        ) { this(kernel, exposure, maximumClockGap, initialHydration, initialStrain,
                waterRecovery, health, null); }

        public Config {
            Objects.requireNonNull(kernel);
            // Copying keeps later caller changes out of the record, and Map.copyOf throws on null
            // keys or values.
            exposure = Map.copyOf(Objects.requireNonNull(exposure));
            // Exposure must name exactly PVE, PVP and TRAINER. Strain is widened to long so
            // Math.abs cannot overflow on Integer.MIN_VALUE; a strainCapacity of 100 allows -100
            // through 100.
            if (!exposure.keySet().equals(Set.of(EcologyPolicy.Mode.PVE,
                    EcologyPolicy.Mode.PVP, EcologyPolicy.Mode.TRAINER)) ||
                    maximumClockGap < 1 || waterRecovery < 1 ||
                    initialHydration < 0 ||
                    initialHydration > kernel.hydrationCapacity() ||
                    Math.abs((long) initialStrain) > kernel.strainCapacity()) {
                throw new IllegalArgumentException(
                        "Explicit complete survival configuration required");
            }
            // Each exposure config is built into a policy only so its constructor checks it
            // against the kernel. The instance is dropped, and any exception it throws rejects the
            // whole Config.
            for (SurvivalExposurePolicy.Config value : exposure.values()) {
                new SurvivalExposurePolicy(value, kernel);
            }
            // When present, the recovery map must cover the same three modes as exposure, and each
            // per-tick recovery must lie in 0..maxExposurePerTick.
            if (thermalRecoveryByRealm != null) {
                thermalRecoveryByRealm = Map.copyOf(thermalRecoveryByRealm);
                if (!thermalRecoveryByRealm.keySet().equals(exposure.keySet())) {
                    throw new IllegalArgumentException(
                            "Complete explicit recovery policy required");
                }
                for (int recovery : thermalRecoveryByRealm.values()) {
                    if (recovery < 0 || recovery > kernel.maxExposurePerTick()) {
                        throw new IllegalArgumentException(
                                "Recovery outside kernel budget");
                    }
                }
            }
            // Thresholds must fit the kernel's ranges. The cold threshold is negated as a long
            // before comparing, so coldAtOrBelow -80 needs a strainCapacity of at least 80.
            if (health != null && (health.policy().hydrationAtOrBelow() >
                    kernel.hydrationCapacity() ||
                    -(long) health.policy().coldAtOrBelow() >
                            kernel.strainCapacity() ||
                    health.policy().heatAtOrAbove() >
                            kernel.strainCapacity())) {
                throw new IllegalArgumentException(
                        "Health thresholds outside kernel bounds");
            }
        }
    }
    /**
     * Health-damage settings: the schedule policy, an on/off flag for each of the three modes, and
     * a non-negative grace period in clock ticks.
     */
    public record Health(
            SurvivalHealthSchedule.Policy policy,
            Map<EcologyPolicy.Mode,Boolean> enabled,
            int graceTicks
    ) {
        public Health {
            Objects.requireNonNull(policy);
            enabled = Map.copyOf(Objects.requireNonNull(enabled));
            if (graceTicks < 0 || !enabled.keySet().equals(Set.of(
                    EcologyPolicy.Mode.PVE, EcologyPolicy.Mode.PVP,
                    EcologyPolicy.Mode.TRAINER))) {
                throw new IllegalArgumentException(
                        "Explicit complete health configuration required");
            }
        }
    }
    /**
     * Latest accepted kernel state and warnings for a player. A notice is published after each
     * successful tick step and withdrawn on pause, resume, hold, logout or a drink.
     */
    public record Notice(
            UUID player,
            EcologyPolicy.Mode realm,
            SurvivalKernel.State state,
            SurvivalKernel.Warnings warnings
    ) {}
    /**
     * Snapshot taken by capture. coherent rechecks it, and because it includes the raw server
     * tick, it is only valid within the tick it was captured in.
     */
    private record Context(
            ServerPlayer player,
            ServerLevel level,
            EcologyPolicy.Mode realm,
            long revision,
            SurvivalServerClock.Snapshot clock
    ) {}
    /**
     * Bookkeeping for one admitted player instance. record is the attachment value this service
     * last wrote, and handlers compare it by identity to detect outside changes.
     */
    private static final class Session {
        final ServerPlayer player;
        SurvivalSavedRecord record;
        EcologyPolicy.Mode realm;
        long revision;
        long observedTick;
        /**
         * -1 means no direct drink has succeeded yet, which skips the 20-tick cooldown.
         */
        long lastDirectDrinkTick = -1L;
        /**
         * Meaningful only once directAttempted is true, since 0 is also a real tick count.
         */
        int lastDirectAttemptRawTick;
        boolean directAttempted;
        /**
         * When true, the next tick re-resumes from the record instead of stepping the kernel; a
         * session created in the hub starts this way.
         */
        boolean resume;
        SurvivalHealthSchedule.Cursor healthCursor;
        /**
         * Start of the health grace period; it is reset on every resume.
         */
        long healthEnteredTick;
        Session(Context context, SurvivalSavedRecord record) {
            this.player = context.player();
            this.record = record;
            this.realm = context.realm();
            this.revision = context.revision();
            this.observedTick = context.clock().tick();
            this.resume = isHub(context.level());
            this.healthCursor = new SurvivalHealthSchedule.Cursor(this.observedTick);
            this.healthEnteredTick = this.observedTick;
        }
    }
    /**
     * A clone awaiting respawn: the new player instance, the record taken from the original, and
     * whether the clone came from a death.
     */
    private record ClonePending(
            ServerPlayer player,
            SurvivalSavedRecord record,
            boolean wasDeath
    ) {}

    private final MinecraftServer server;
    private final Config config;
    private final ConfiguredModeAuthority authority;
    private final SurvivalServerClock clock;
    private final Map<EcologyPolicy.Mode,SurvivalExposurePolicy> exposure =
            new EnumMap<>(EcologyPolicy.Mode.class);
    private final Map<UUID,Session> sessions = new HashMap<>();
    private final Map<UUID,ClonePending> clones = new HashMap<>();
    /**
     * Reason a player is excluded. Held players have no session, so ticks and drinks skip them
     * until a successful login or respawn admission removes the hold.
     */
    private final Map<UUID,String> holds = new HashMap<>();
    private final Map<UUID,Notice> notices = new HashMap<>();
    /**
     * Water-finish events already applied. Weak keys let processed events be collected, while the
     * set stops one event instance from granting water twice.
     */
    private final Set<LivingEntityUseItemEvent.Finish> waterEvents =
            Collections.newSetFromMap(new WeakHashMap<>());
    private boolean closed;

    /**
     * requireOwner runs before any state is built, so construction fails off the server thread or
     * for a server that is not current. One exposure policy per mode is built here for onTick to
     * reuse.
     */
    public SurvivalLifecycleService(
            MinecraftServer server,
            Config config,
            ConfiguredModeAuthority authority
    ) {
        this.server = Objects.requireNonNull(server);
        this.config = Objects.requireNonNull(config);
        this.authority = Objects.requireNonNull(authority);
        requireOwner();
        this.clock = new SurvivalServerClock(server, config.maximumClockGap());
        config.exposure().forEach((mode, policy) ->
                exposure.put(mode, new SurvivalExposurePolicy(policy, config.kernel())));
    }

    /**
     * Guard for the handlers: the service must be open and on the server's own thread, and the
     * server must still be the current, running one.
     */
    private void requireOwner() {
        if (closed || !server.isSameThread() ||
                ServerLifecycleHooks.getCurrentServer() != server ||
                server.isStopped() || server.isShutdown()) {
            throw new IllegalStateException(
                    "Survival server lifetime/thread unavailable");
        }
    }

    /**
     * A player is live only if this exact instance is registered in this server's player list and
     * stands in the level the server holds for its dimension. Stale entities left over from clones
     * or logouts fail this test.
     */
    private boolean live(ServerPlayer player) {
        requireOwner();
        return player != null && !player.isRemoved() &&
                player.level().getServer() == server &&
                server.getLevel(player.level().dimension()) == player.level() &&
                server.getPlayerList().getPlayer(player.getUUID()) == player;
    }

    /**
     * Hub detection compares the dimension identifier as text.
     */
    private static boolean isHub(ServerLevel level) {
        return "primalrealms:hub".equals(
                level.dimension().identifier().toString());
    }

    /**
     * Survival is frozen in the hub. resume is set so the first capture outside the hub re-resumes
     * from the record, and the notice is withdrawn.
     */
    private boolean pauseInHub(Session session) {
        if (live(session.player) && isHub(session.player.level())) {
            session.resume = true;
            notices.remove(session.player.getUUID());
            return true;
        }
        return false;
    }

    /**
     * Returns null when the player is not live, the mode authority has no positive revision, or
     * the position resolves to UNKNOWN. The final coherent check confirms nothing changed while
     * the snapshot was assembled.
     */
    private Context capture(ServerPlayer player) {
        if (!live(player)) return null;
        ServerLevel level = player.level();
        long revision = authority.revision();
        EcologyPolicy.Mode realm =
                authority.resolve(level, player.blockPosition());
        if (revision <= 0L || realm == EcologyPolicy.Mode.UNKNOWN) {
            return null;
        }
        SurvivalServerClock.Snapshot clock = this.clock.now();
        Context context = new Context(player, level, realm, revision, clock);
        return coherent(context) ? context : null;
    }

    /**
     * Rechecks a Context against the present moment. The raw tick comparison makes a context from
     * an earlier server tick incoherent.
     */
    private boolean coherent(Context context) {
        return live(context.player()) &&
                context.player().level() == context.level() &&
                context.revision() == authority.revision() &&
                context.realm() == authority.resolve(
                        context.level(), context.player().blockPosition()) &&
                server.getTickCount() == context.clock().rawServerTick();
    }

    /**
     * Reads the attachment only when present, so an absent record yields null.
     */
    private SurvivalSavedRecord existing(ServerPlayer player) {
        return player.hasData(SurvivalAttachments.SURVIVAL_RECORD) ?
                player.getData(SurvivalAttachments.SURVIVAL_RECORD) : null;
    }

    /**
     * A record is usable only if it belongs to this owner, is not quarantined, and is policy
     * bound. Its recovery settings and every stored realm state and exposure config must also
     * match the current Config, so a config change unbinds old records.
     */
    private boolean bound(SurvivalSavedRecord record, UUID owner) {
        if (record == null || !record.owner().equals(owner) ||
                record.quarantined() || !record.policyBound()) return false;
        SurvivalPolicyEnvelope envelope = record.verifiedEnvelope();
        if (!recoveryMatches(config, envelope)) return false;
        for (var entry : envelope.data().realmStates().entrySet()) {
            if (!entry.getValue().policy().equals(config.kernel()) ||
                    !Objects.equals(
                            envelope.exposureByRealm().get(entry.getKey()),
                            config.exposure().get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without thermal recovery the envelope must be format 2. With it, the envelope must be format
     * 3 and carry an equal per-realm map, so switching the feature on or off unbinds existing
     * records.
     */
    static boolean recoveryMatches(
            Config config, SurvivalPolicyEnvelope envelope
    ) {
        return config.thermalRecoveryByRealm() == null
                ? envelope.formatVersion() == 2
                : envelope.formatVersion() == 3 &&
                config.thermalRecoveryByRealm().equals(
                        envelope.thermalRecoveryByRealm());
    }

    /**
     * Serializes the envelope into a tag and reinspects it. It throws unless the result is bound
     * and decodes to an equal envelope, so nothing is stored that fails to load back.
     */
    private SurvivalSavedRecord encode(
            UUID owner, SurvivalPolicyEnvelope envelope
    ) {
        if (!envelope.data().owner().equals(owner)) {
            throw new IllegalArgumentException("Foreign envelope");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("survival_policy_envelope",
                envelope.encodeToString());
        SurvivalSavedRecord record =
                SurvivalSavedRecord.inspect(owner, tag);
        if (!bound(record, owner) ||
                !record.verifiedEnvelope().equals(envelope)) {
            throw new IllegalStateException(
                    "Survival encoding did not round-trip");
        }
        return record;
    }

    /**
     * Writes the next record only if the context is still coherent and the attachment is still
     * exactly the expected record, then rechecks after the write. Any failure throws, and every
     * caller turns that into a hold.
     */
    private SurvivalSavedRecord commit(
            Context context,
            SurvivalSavedRecord expected,
            SurvivalPolicyEnvelope envelope
    ) {
        // Encoding first means a round-trip failure throws before the attachment is touched.
        SurvivalSavedRecord encoded =
                encode(context.player().getUUID(), envelope);
        if (!coherent(context) || existing(context.player()) != expected ||
                (expected != null && !bound(expected,
                        context.player().getUUID()))) {
            throw new IllegalStateException(
                    "Survival expected state changed before commit");
        }
        context.player().setData(
                SurvivalAttachments.SURVIVAL_RECORD, encoded);
        if (!coherent(context) ||
                existing(context.player()) != encoded) {
            throw new IllegalStateException(
                    "Survival post-write ownership changed; no automatic rollback");
        }
        return encoded;
    }

    /**
     * A new record gets a fresh kernel state for each configured mode at the current clock tick,
     * with the configured starting hydration and strain.
     */
    private SurvivalPolicyEnvelope initial(Context context) {
        EnumMap<EcologyPolicy.Mode,SurvivalKernel.State> states =
                new EnumMap<>(EcologyPolicy.Mode.class);
        for (EcologyPolicy.Mode realm : config.exposure().keySet()) {
            states.put(realm, SurvivalKernel.initializeNew(
                    new SurvivalKernel.Key(context.player().getUUID(), realm),
                    context.clock().runtime(), config.kernel(),
                    context.clock().tick(), config.initialHydration(),
                    config.initialStrain()));
        }
        PlayerSurvivalData data = new PlayerSurvivalData(
                context.player().getUUID(), states);
        return config.thermalRecoveryByRealm() == null
                ? new SurvivalPolicyEnvelope(data, config.exposure())
                : new SurvivalPolicyEnvelope(data, config.exposure(),
                config.thermalRecoveryByRealm());
    }

    /**
     * Delegates to SurvivalSessionResume with the policies for the context's mode. The recovery
     * argument is null when thermal recovery is off.
     */
    private SurvivalPolicyEnvelope resume(
            Context context, SurvivalSavedRecord record
    ) {
        if (!bound(record, context.player().getUUID())) {
            throw new IllegalStateException("Unbound survival record");
        }
        return SurvivalSessionResume.resume(record,
                context.player().getUUID(), context.realm(), context.clock(),
                config.kernel(), config.exposure().get(context.realm()),
                config.thermalRecoveryByRealm() == null
                        ? null
                        : config.thermalRecoveryByRealm().get(context.realm()));
    }

    /**
     * Removes the player from sessions, clones and notices, so no handler processes them until a
     * later admission removes the hold.
     */
    private void hold(UUID owner, String reason) {
        sessions.remove(owner);
        clones.remove(owner);
        notices.remove(owner);
        holds.put(owner, reason);
    }

    /**
     * Login admission. The gate picks from the load snapshot and the attachment whether to start a
     * new record, restore the existing one, or hold. Any exception, including a failed commit,
     * leaves the player held.
     */
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        requireOwner();
        try {
            Context context = capture(player);
            if (context == null) {
                hold(player.getUUID(), "Login identity or mode unavailable");
                return;
            }
            boolean hasData = player.hasData(
                    SurvivalAttachments.SURVIVAL_RECORD);
            SurvivalSavedRecord existing =
                    hasData ? player.getData(
                            SurvivalAttachments.SURVIVAL_RECORD) : null;
            // Players that do not track load state pass a null snapshot to the gate.
            SurvivalPlayerLoadState.Snapshot loadSnapshot =
                    player instanceof SurvivalLoadTracked tracked ?
                            tracked.primalrealms$survivalLoadSnapshot() : null;
            var assessment =
                    SurvivalAdmissionGate.evaluate(player.getUUID(),
                            loadSnapshot, hasData, existing);
            SurvivalPolicyEnvelope desired;
            boolean initializedNewSurvivalRecord;
            switch (assessment.decision()) {
                case INITIALIZE_FEATURE -> {
                    desired = initial(context);
                    initializedNewSurvivalRecord = true;
                }
                case RESTORE_EXISTING -> {
                    desired = resume(context, existing);
                    initializedNewSurvivalRecord = false;
                }
                default -> {
                    hold(player.getUUID(), assessment.diagnosticReason());
                    return;
                }
            }
            SurvivalSavedRecord committed =
                    commit(context, existing, desired);
            sessions.put(player.getUUID(), new Session(context, committed));
            holds.remove(player.getUUID());
            // The flag is set only for a brand new record on a verified first join, so relogins
            // and restored records do not earn another bottle.
            if (initializedNewSurvivalRecord &&
                    player instanceof SurvivalDiskLoadTracked diskTracked &&
                    diskTracked.primalrealms$verifiedFirstWorldJoin()) {
                player.getPersistentData().putBoolean(
                        STARTER_WATER_PENDING, true);
            }
            grantPendingStarterWater(player);
            sendSurvivalHelp(player);
        } catch (RuntimeException exception) {
            hold(player.getUUID(), "Login admission/commit rejected");
        }
    }
    /**
     * Help text is best effort: a send failure is logged and swallowed.
     */
    private static void sendSurvivalHelp(ServerPlayer player) {
        try {
            player.sendSystemMessage(Component.literal(
                    "Survival help: drink plain water bottles, or use open water with BOTH hands empty. "
                            + "For warmth, dry off and stand beside a lit campfire or burning furnace; do not touch fire. "
                            + "For cooling, leave fire/lava and find a dry temperate area. A roof stops rain but does not change biome temperature. "
                            + "Recovery is gradual."));
        } catch (RuntimeException ignored) {
            LogUtils.getLogger().warn(
                    "Survival help could not be delivered; admitted gameplay state retained");
        }
    }
    /**
     * Grants one plain water bottle while the flag is set. The flag is cleared only when the
     * inventory accepts it; otherwise it stays pending for the 40-tick retry in onTick or the next
     * respawn.
     */
    private void grantPendingStarterWater(ServerPlayer player) {
        if (!live(player) || !player.getPersistentData().getBooleanOr(
                STARTER_WATER_PENDING, false)) {
            return;
        }
        ItemStack water = new ItemStack(Items.POTION);
        water.set(DataComponents.POTION_CONTENTS,
                new PotionContents(Potions.WATER));
        // The bottle must pass the same plain-water test used when drinking, or this throws.
        if (!SurvivalWaterUse.isPlainWater(water)) {
            throw new IllegalStateException(
                    "Starter water item failed bottle validation");
        }
        if (player.getInventory().add(water)) {
            player.getPersistentData().remove(STARTER_WATER_PENDING);
        }
    }

    /**
     * Entries are removed only when they belong to this exact player instance, so a logout for an
     * older entity cannot drop a newer session. Holds survive logout.
     */
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        requireOwner();
        Session session = sessions.get(player.getUUID());
        if (session != null && session.player == player) {
            sessions.remove(player.getUUID());
            notices.remove(player.getUUID());
        }
        ClonePending pending = clones.get(player.getUUID());
        if (pending != null && pending.player() == player) {
            clones.remove(player.getUUID());
        }
    }

    /**
     * Runs once per server tick. The clock is read even with no sessions. Each session then either
     * re-resumes, pauses, or steps the kernel and may take health damage.
     */
    public void onTick(ServerTickEvent.Post event) {
        if (event.getServer() != server) return;
        requireOwner();
        clock.now();
        // Iterates over a copy because hold removes sessions during the loop.
        for (Session session : new ArrayList<>(sessions.values())) {
            UUID owner = session.player.getUUID();
            try {
                // The attachment must still be the exact record this service last wrote; anything
                // else holds the player.
                if (existing(session.player) != session.record ||
                        !bound(session.record, owner)) {
                    hold(owner, "Actual admitted attachment changed");
                    continue;
                }
                Context context = capture(session.player);
                // A failed capture pauses rather than holds, and the next good tick re-resumes.
                if (context == null) {
                    session.resume = true;
                    notices.remove(owner);
                    continue;
                }
                // Retries owed starter water on every 40th raw tick, such as ticks 40, 80 and 120.
                if (Math.floorMod(server.getTickCount(), 40) == 0) {
                    grantPendingStarterWater(session.player);
                }
                if (pauseInHub(session)) continue;
                SurvivalEnvironmentSampler.SampleResult sample =
                        SurvivalEnvironmentSampler.sample(
                                server, session.player, authority,
                                context.clock().tick());
                // A rejected sample, or a context that went stale while sampling, also pauses.
                if (!sample.accepted() || !coherent(context)) {
                    session.resume = true;
                    notices.remove(owner);
                    continue;
                }
                // Re-resumes when paused, when the mode or revision changed, or when more than one
                // clock tick passed since the last commit; observedTick 500 at tick 502 triggers
                // it. That tick only rewrites the resumed record and restarts health tracking,
                // with no kernel step.
                if (session.resume || session.realm != context.realm() ||
                        session.revision != context.revision() ||
                        context.clock().tick() - session.observedTick > 1L) {
                    session.record = commit(context, session.record,
                            resume(context, session.record));
                    session.realm = context.realm();
                    session.revision = context.revision();
                    session.observedTick = context.clock().tick();
                    session.healthCursor =
                            new SurvivalHealthSchedule.Cursor(
                                    context.clock().tick());
                    session.healthEnteredTick = context.clock().tick();
                    session.resume = false;
                    notices.remove(owner);
                    continue;
                }
                // Exposure comes from the current mode's policy, applied to the sampled
                // environment facts.
                SurvivalKernel.Input input = exposure.get(context.realm())
                        .evaluate(owner, context.realm(), context.revision(),
                                context.clock().tick(),
                                config.exposure().get(context.realm()),
                                config.kernel(), sample.facts());
                SurvivalKernel.State stored =
                        session.record.verifiedEnvelope().data().realmStates()
                                .get(context.realm());
                // Thermal recovery runs only when configured. The player counts as sheltered only
                // with no water, lava, fire or rain at the position and zero exposure this tick.
                if (config.thermalRecoveryByRealm() != null) {
                    var facts = sample.facts();
                    boolean sheltered = !facts.inWater() &&
                            !facts.inLava() && !facts.onFire() &&
                            !facts.rainingAtPos() &&
                            input.exposurePerTick() == 0;
                    input = SurvivalThermalRecovery.apply(stored, input,
                            config.thermalRecoveryByRealm().get(
                                    context.realm()), sheltered);
                }
                SurvivalKernel.Result result = SurvivalKernel.step(stored,
                        new SurvivalKernel.Key(owner, context.realm()),
                        context.clock().runtime(), config.kernel(), input);
                // A non-monotonic tick is skipped quietly when the stored state's lastTick is
                // already this tick. Any other rejection holds the player.
                if (!result.accepted()) {
                    if (result.outcome() ==
                            SurvivalKernel.Outcome.NON_MONOTONIC_TICK &&
                            stored.lastTick() == context.clock().tick()) {
                        continue;
                    }
                    hold(owner, "Kernel transition rejected: " +
                            result.outcome());
                    continue;
                }
                SurvivalPolicyEnvelope next = replace(
                        session.record, context.realm(), result.next());
                session.record = commit(context, session.record, next);
                session.observedTick = context.clock().tick();
                // The notice is published only after a successful commit, and health is then
                // judged against that freshly stored state.
                notices.put(owner, new Notice(
                        owner, context.realm(), result.next(),
                        result.warnings()));
                health(context, session);
            } catch (RuntimeException exception) {
                hold(owner, "Tick capture/commit rejected");
            }
        }
    }

    /**
     * Applies scheduled damage only when the session is current, not paused, outside the hub, and
     * its stored state was stepped at exactly this clock tick.
     */
    private void health(Context context, Session session) {
        Health configuredHealth = config.health();
        if (configuredHealth == null) return;
        ServerPlayer player = context.player();
        if (isHub(player.level()) || !coherent(context) ||
                sessions.get(player.getUUID()) != session ||
                session.player != player ||
                session.resume || session.realm != context.realm() ||
                session.revision != context.revision() ||
                existing(player) != session.record ||
                !bound(session.record, player.getUUID())) {
            return;
        }
        SurvivalKernel.State state = session.record.verifiedEnvelope()
                .data().realmStates().get(context.realm());
        if (state == null ||
                !state.runtime().equals(context.clock().runtime()) ||
                state.lastTick() != context.clock().tick() ||
                !state.policy().equals(config.kernel())) {
            return;
        }
        // The pause flag is passed to the schedule instead of skipping it, so the cursor is still
        // replaced. The grace period counts from healthEnteredTick: entered at 1000 with a grace
        // of 100, damage is paused through tick 1099.
        boolean pause = player.hasDisconnected() ||
                player.isDeadOrDying() || !(player.getHealth() > 0.0F) ||
                player.isCreative() || player.isSpectator() ||
                player.isInvulnerable() ||
                context.clock().tick() - session.healthEnteredTick <
                        configuredHealth.graceTicks();
        SurvivalHealthSchedule.Decision decision =
                SurvivalHealthSchedule.decide(
                        configuredHealth.policy(), session.healthCursor,
                        new SurvivalHealthSchedule.Input(
                                context.clock().tick(), state.hydration(),
                                state.strain(), pause,
                                configuredHealth.enabled().get(
                                        context.realm()), true));
        session.healthCursor = decision.nextCursor();
        // Zero damage ends here. Otherwise each reason maps to a damage source, and any other
        // reason throws, which the tick loop turns into a hold.
        if (decision.damage() == 0.0F) return;
        DamageSource source = switch (decision.reason()) {
            case THIRST -> context.level().damageSources().dryOut();
            case COLD -> context.level().damageSources().freeze();
            case HEAT -> context.level().damageSources().hotFloor();
            default -> throw new IllegalStateException(
                    "Unexpected health demand");
        };
        // Every liveness, ownership and hub condition is checked again just before hurting,
        // together with invulnerability to the chosen source.
        if (!coherent(context) ||
                sessions.get(player.getUUID()) != session ||
                existing(player) != session.record ||
                player.hasDisconnected() || player.isDeadOrDying() ||
                !(player.getHealth() > 0.0F) || player.isCreative() ||
                player.isSpectator() || player.isInvulnerable() ||
                player.isInvulnerableTo(context.level(), source) ||
                isHub(player.level())) return;
        player.hurtServer(context.level(), source, decision.damage());
    }

    /**
     * Copies all realm states, replaces one mode's state, and keeps the envelope's other fields
     * through withData.
     */
    private SurvivalPolicyEnvelope replace(
            SurvivalSavedRecord record,
            EcologyPolicy.Mode realm,
            SurvivalKernel.State next
    ) {
        SurvivalPolicyEnvelope current = record.verifiedEnvelope();
        EnumMap<EcologyPolicy.Mode,SurvivalKernel.State> states =
                new EnumMap<>(EcologyPolicy.Mode.class);
        states.putAll(current.data().realmStates());
        states.put(realm, next);
        return current.withData(
                new PlayerSurvivalData(record.owner(), states));
    }

    /**
     * Applies a bottle drink when the finish event belongs to this session's player, in the same
     * raw tick and mode. Mismatches return silently, while outside attachment or runtime changes
     * hold the player.
     */
    public void onWater(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        requireOwner();
        // The same event instance delivered again is ignored.
        if (waterEvents.contains(event)) return;
        Session session = sessions.get(player.getUUID());
        if (session == null || session.player != player ||
                session.resume) return;
        try {
            if (pauseInHub(session)) return;
            Optional<SurvivalWaterUse.WaterDrinkFact> fact =
                    SurvivalWaterUse.inspect(event);
            Context context = capture(player);
            // A gap of more than one clock tick means the next tick will re-resume, so the drink
            // is dropped instead.
            if (fact.isEmpty() || context == null ||
                    !fact.get().player().equals(player.getUUID()) ||
                    fact.get().rawServerTick() !=
                            context.clock().rawServerTick() ||
                    session.realm != context.realm() ||
                    session.revision != context.revision() ||
                    context.clock().tick() - session.observedTick > 1L) {
                return;
            }
            if (existing(player) != session.record ||
                    !bound(session.record, player.getUUID())) {
                hold(player.getUUID(), "Water expected state changed");
                return;
            }
            SurvivalKernel.State stored =
                    session.record.verifiedEnvelope().data()
                            .realmStates().get(context.realm());
            if (!stored.runtime().equals(context.clock().runtime())) {
                hold(player.getUUID(), "Water runtime changed");
                return;
            }
            SurvivalKernel.State recovered =
                    recoverWater(stored, config.waterRecovery());
            SurvivalPolicyEnvelope next = replace(
                    session.record, context.realm(), recovered);
            session.record = commit(context, session.record, next);
            // The event is marked only after a successful commit, so a failed attempt is not
            // remembered.
            waterEvents.add(event);
            notices.remove(player.getUUID());
        } catch (RuntimeException exception) {
            hold(player.getUUID(), "Water capture/commit rejected");
        }
    }

    /**
     * Drinking from open water. Attempts are throttled to one per 4 raw ticks and successes to one
     * per 20 clock ticks, and each success restores half the bottle amount, at least 1.
     */
    public void onDirectDrink(ServerPlayer player) {
        requireOwner();
        Session session = sessions.get(player.getUUID());
        if (session == null || session.player != player ||
                session.resume) return;
        int now = server.getTickCount();
        // The difference is compared unsigned, so a tick count that moves backwards gives a huge
        // value and does not block. With the last attempt at 100, tick 102 returns and tick 104
        // continues.
        if (session.directAttempted && Integer.compareUnsigned(
                now - session.lastDirectAttemptRawTick, 4) < 0) return;
        // The attempt is stamped before any other check, so paused or failed attempts also use up
        // the throttle window.
        session.directAttempted = true;
        session.lastDirectAttemptRawTick = now;
        try {
            if (pauseInHub(session)) return;
            Context context = capture(player);
            if (context == null ||
                    session.realm != context.realm() ||
                    session.revision != context.revision() ||
                    context.clock().tick() - session.observedTick > 1L) {
                return;
            }
            if (session.lastDirectDrinkTick >= 0L &&
                    context.clock().tick() - session.lastDirectDrinkTick <
                            20L) return;
            if (SurvivalWaterUse.directWaterTarget(player).isEmpty()) return;
            if (existing(player) != session.record ||
                    !bound(session.record, player.getUUID())) {
                hold(player.getUUID(), "Direct water expected state changed");
                return;
            }
            SurvivalKernel.State stored =
                    session.record.verifiedEnvelope().data()
                            .realmStates().get(context.realm());
            if (!stored.runtime().equals(context.clock().runtime())) {
                hold(player.getUUID(), "Direct water runtime changed");
                return;
            }
            // A full bar returns before commit, so there is no sound, swing or cooldown.
            if (stored.hydration() >= stored.policy().hydrationCapacity()) {
                return;
            }
            // A waterRecovery of 5 gives 2, and a waterRecovery of 1 gives 1.
            int recovery =
                    Math.max(1, config.waterRecovery() / 2);
            SurvivalKernel.State recovered =
                    recoverWater(stored, recovery);
            session.record = commit(context, session.record,
                    replace(session.record, context.realm(), recovered));
            session.lastDirectDrinkTick = context.clock().tick();
            notices.remove(player.getUUID());
            player.level().playSound(null, player.getX(), player.getY(),
                    player.getZ(), SoundEvents.GENERIC_DRINK,
                    SoundSource.PLAYERS, 0.5F, 1.0F);
            player.swing(InteractionHand.MAIN_HAND,
                    SwingAnimation.DEFAULT, true);
        } catch (RuntimeException exception) {
            hold(player.getUUID(), "Direct water capture/commit rejected");
        }
    }

    /**
     * Adds recovery in long arithmetic and clamps to capacity, leaving lastTick and strain
     * unchanged; capacity 100, hydration 90 and recovery 20 give 100.
     */
    static SurvivalKernel.State recoverWater(
            SurvivalKernel.State state, int recovery
    ) {
        Objects.requireNonNull(state);
        if (recovery < 1) {
            throw new IllegalArgumentException(
                    "Positive explicit water recovery required");
        }
        int hydration = (int) Math.min(
                state.policy().hydrationCapacity(),
                (long) state.hydration() + recovery);
        return new SurvivalKernel.State(
                state.key(), state.runtime(), state.policy(),
                state.lastTick(), hydration, state.strain());
    }

    /**
     * Parks a session as a pending clone only when the original is exactly the session's player on
     * this server and still carries the session record; otherwise the player is held. An owed
     * starter water flag is copied to the new instance.
     */
    public void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player) ||
                !(event.getOriginal() instanceof ServerPlayer original)) return;
        requireOwner();
        UUID owner = player.getUUID();
        Session session = sessions.get(owner);
        try {
            if (session == null || session.player != original ||
                    original == player || !owner.equals(original.getUUID()) ||
                    original.level().getServer() != server ||
                    player.level().getServer() != server ||
                    existing(original) != session.record ||
                    !bound(session.record, owner)) {
                hold(owner, "Unproved clone lineage");
                return;
            }
            if (original.getPersistentData().getBooleanOr(
                    STARTER_WATER_PENDING, false)) {
                player.getPersistentData().putBoolean(
                        STARTER_WATER_PENDING, true);
            }
            // The session is dropped, so ticks and drinks ignore the player until respawn
            // re-admits them.
            sessions.remove(owner);
            notices.remove(owner);
            clones.put(owner, new ClonePending(
                    player, session.record, event.isWasDeath()));
        } catch (RuntimeException exception) {
            hold(owner, "Clone capture rejected");
        }
    }

    /**
     * Completes a pending clone. The new instance's attachment must be bound and have the same
     * saved tag as the record captured at clone time. It is then resumed, reset by
     * SurvivalRespawnReset according to whether the clone came from a death, and committed as a
     * fresh session.
     */
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        requireOwner();
        ClonePending pending = clones.get(player.getUUID());
        if (pending == null || pending.player() != player) return;
        try {
            Context context = capture(player);
            SurvivalSavedRecord expected = existing(player);
            if (context == null || !bound(expected, player.getUUID()) ||
                    !expected.savedTag().equals(
                            pending.record().savedTag())) {
                hold(player.getUUID(), "Respawn publication/attachment unavailable");
                return;
            }
            SurvivalPolicyEnvelope envelope =
                    SurvivalRespawnReset.apply(
                            resume(context, expected), context.realm(),
                            pending.wasDeath(), config.initialHydration(),
                            config.initialStrain());
            SurvivalSavedRecord committed =
                    commit(context, expected, envelope);
            sessions.put(player.getUUID(),
                    new Session(context, committed));
            clones.remove(player.getUUID());
            holds.remove(player.getUUID());
            grantPendingStarterWater(player);
        } catch (RuntimeException exception) {
            hold(player.getUUID(), "Respawn resume rejected");
        }
    }

    /**
     * Returns copies so callers cannot change the service's maps.
     */
    public Map<UUID,String> holds() {
        requireOwner();
        return Map.copyOf(holds);
    }

    public Map<UUID,Notice> notices() {
        requireOwner();
        return Map.copyOf(notices);
    }

    /**
     * Unlike requireOwner, close only demands the server thread and accepts a null current server,
     * but refuses when a different server is current. Repeated calls return early, and afterwards
     * any handler reaching requireOwner throws.
     */
    public void close() {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Survival close must use owner thread");
        }
        if (closed) return;
        MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
        if (current != null && current != server) {
            throw new IllegalStateException("Foreign close lifetime");
        }
        closed = true;
        sessions.clear();
        clones.clear();
        holds.clear();
        notices.clear();
        waterEvents.clear();
    }
}
