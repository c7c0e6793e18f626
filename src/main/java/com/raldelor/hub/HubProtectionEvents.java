/*
 * Enforces a configured Hub region on one server through event handlers. Player-versus-player
 * attacks and damage, block breaking and placing, hostile spawns and explosion damage are
 * cancelled or trimmed when they touch the region, and harmful effects on players inside are
 * cleared each tick. Every handler is gated by the active flag and by the event's level belonging
 * to the owning server, so nothing happens until activate succeeds on an instance built with a
 * server. Each config allow flag switches one protection off, while protectsCurrentPlayer and
 * presentationContext report Hub presence only when all four protections are on and the player
 * stands inside.
 */
package com.raldelor.hub;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class HubProtectionEvents {
    private final HubZoneConfig config;
    private final MinecraftServer owner;
    /**
     * Volatile so a change made by activate or deactivate on one thread is seen by handlers
     * running on another.
     */
    private volatile boolean active;

    public HubProtectionEvents(HubZoneConfig config) {
        this.config = Objects.requireNonNull(config, "config required");
        // With no server, activate always throws, so active stays false and every handler returns
        // without acting.
        this.owner = null;
    }

    public HubProtectionEvents(HubZoneConfig config, MinecraftServer server) {
        this.config = Objects.requireNonNull(config, "config required");
        this.owner = Objects.requireNonNull(server, "server required");
    }

    public void activate() {
        if (this.owner == null) throw new IllegalStateException("Hub protection requires an actual server");
        this.active = true;
    }
    public void deactivate() { this.active = false; }

    /**
     * A non-Level argument, or a level whose server is not this exact instance, is ignored.
     */
    private boolean accepts(Object level) {
        return this.active
                && level instanceof Level world
                && world.getServer() == this.owner;
    }

    private boolean isInHub(String dimension, double x, double y, double z) {
        // Membership is decided by the config from the dimension identifier string and
        // coordinates; block positions are passed as their integer values widened to double.
        return this.config.contains(dimension, x, y, z);
    }

    private boolean isPlayerInHub(ServerPlayer player) {
        if (player == null || !accepts(player.level())) return false;
        String dim = player.level().dimension().identifier().toString();
        return isInHub(dim, player.getX(), player.getY(), player.getZ());
    }

    /**
     * True only when the whole rule set is in force: every allow flag is false, the server is
     * running on its own thread, and the player is the live instance registered for its UUID and
     * is inside the region. Enabling any single feature, such as PvP, makes this false for every
     * player.
     */
    public boolean protectsCurrentPlayer(ServerPlayer player) {
        return this.owner != null
                && this.active
                && this.owner.isSameThread()
                && ServerLifecycleHooks.getCurrentServer() == this.owner
                && this.owner.isRunning()
                && !this.owner.isStopped()
                && !this.owner.isShutdown()
                && player != null
                && !player.isRemoved()
                && player.isAlive()
                && this.owner.getPlayerList().getPlayer(player.getUUID()) == player
                && this.owner.getLevel(player.level().dimension()) == player.level()
                && !this.config.allowPvp()
                && !this.config.allowBlockModification()
                && !this.config.allowHostileSpawns()
                && !this.config.allowExplosionDamage()
                && this.isPlayerInHub(player);
    }

    public Optional<HubMembershipPayload.Context> presentationContext(ServerPlayer player) {
        // Also requires a ready server; the returned region is the configured bounds, not the
        // player's position.
        if (!this.protectsCurrentPlayer(player) || !this.owner.isReady()) return Optional.empty();
        return Optional.of(HubMembershipPayload.Context.hub(new HubMembershipPayload.Region(
                this.config.dimension(),
                this.config.minX(),
                this.config.minY(),
                this.config.minZ(),
                this.config.maxX(),
                this.config.maxY(),
                this.config.maxZ())));
    }
    /**
     * Admin or owner command permission exempts a player only from the block break and place
     * checks; combat, spawn, explosion and effect rules still apply.
     */
    private boolean hasBypassPermission(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_ADMIN) ||
               player.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    /**
     * Uses the same server checks as protectsCurrentPlayer but ignores the four allow flags, so
     * effects are still cleared when PvP or building is allowed.
     */
    private boolean canClearEffects(ServerPlayer player) {
        return this.config.clearNegativeEffects()
                && this.owner != null
                && this.active
                && this.owner.isSameThread()
                && ServerLifecycleHooks.getCurrentServer() == this.owner
                && this.owner.isRunning()
                && this.owner.isReady()
                && !this.owner.isStopped()
                && !this.owner.isShutdown()
                && player.level().getServer() == this.owner
                && this.owner.getLevel(player.level().dimension()) == player.level()
                && this.isPlayerInHub(player);
    }

    // --- Player Status Monitor ---
    // Clears negative effects for players in the Hub every tick
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player
                && this.canClearEffects(player)
                && !player.getActiveEffects().isEmpty()) {

            // Remove all harmful effects
            // Wither, Poison, Blindness, Slowness, etc.
            List<Holder<MobEffect>> harmfulEffects = player.getActiveEffects().stream()
                    .map(MobEffectInstance::getEffect)
                    .filter(effect -> effect.value().getCategory() == MobEffectCategory.HARMFUL)
                    .toList();

            // Effects are gathered into a list before any is removed, so removal does not alter
            // the collection being streamed, and the gate is rechecked before each removal so the
            // loop stops once the player no longer qualifies.
            for (Holder<MobEffect> effect : harmfulEffects) {
                if (!this.canClearEffects(player)) break;
                player.removeEffect(effect);
            }
        }
    }

    // --- 戰鬥對抗封鎖器 (Combat Blocker) ---
    // 阻止功能：禁止玩家對另一玩家發起攻擊
    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) return;

        if (!(event.getTarget() instanceof ServerPlayer victim)) return;

        // Both players must be in levels of this server; after that, either one being inside the
        // region is enough, so a player outside cannot hit one inside and the reverse.
        if (!accepts(attacker.level()) || !accepts(victim.level())) return;

        // 檢查交戰雙方是否在 Hub 中
        if (!config.allowPvp() && (isPlayerInHub(attacker) || isPlayerInHub(victim))) {
            event.setCanceled(true);
            attacker.sendSystemMessage(Component.literal("\u00a7c[Hub Protection] Combat is prohibited within the safe hub!"));
        }
    }

    // 阻止功能：任一方在 Hub 中時取消玩家對玩家造成的傷害
    @SubscribeEvent
    public void onPlayerDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        // The entity the damage source attributes the hit to is checked, so indirect damage
        // credited to a player is covered as well as melee.
        Entity source = event.getSource().getEntity();
        if (!(source instanceof ServerPlayer attacker)) return;

        if (!accepts(victim.level()) || !accepts(attacker.level())) return;
        if (!config.allowPvp() && (isPlayerInHub(attacker) || isPlayerInHub(victim))) {
            event.setCanceled(true);
        }
    }

    // --- 方塊修改保護 ---
    // 阻止功能：防止玩家在 Hub 中破壞或放置方塊
    @SubscribeEvent
    public void onBlockBreak(BreakBlockEvent event) {
        // The block's position decides, not the player's, so a player standing outside still
        // cannot break blocks inside.
        if (!accepts(event.getLevel())) return;
        if (this.config.allowBlockModification()) return;
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Skipping a player in another level keeps the dimension string taken from the player
            // consistent with the block's level.
            if (player.level() != event.getLevel()) {
                return;
            }
            if (hasBypassPermission(player)) return;

            String dim = player.level().dimension().identifier().toString();
            BlockPos pos = event.getPos();
            if (isInHub(dim, pos.getX(), pos.getY(), pos.getZ())) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("\u00a7c[Hub Protection] Building and block modification are prohibited in the hub."));
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!accepts(event.getLevel())) return;
        if (this.config.allowBlockModification()) return;
        // Only placements by players are checked; blocks placed by other entities go through.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level() != event.getLevel()) {
                return;
            }
            if (hasBypassPermission(player)) return;

            String dim = player.level().dimension().identifier().toString();
            BlockPos pos = event.getPos();
            if (isInHub(dim, pos.getX(), pos.getY(), pos.getZ())) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.literal("\u00a7c[Hub Protection] Placing blocks is prohibited in the hub."));
            }
        }
    }

    // --- 儀式與環境控制器 ---
    // 阻止怪物在 Hub 中生成，已存在的怪物不受影響
    @SubscribeEvent
    public void onMobSpawn(FinalizeSpawnEvent event) {
        // Only mobs implementing Enemy whose spawn point lies inside the region are stopped;
        // passive mobs and hostiles already present are untouched.
        if (!accepts(event.getLevel().getLevel())) return;
        if (this.config.allowHostileSpawns()) return;
        // 檢查是否為敵對生物。
        if (event.getEntity() instanceof Enemy) {
            String dim = event.getLevel().getLevel().dimension().identifier().toString();
            if (isInHub(dim, event.getX(), event.getY(), event.getZ())) {
                event.setSpawnCancelled(true);
            }
        }
    }

    // 阻止爆炸傷害與破壞（爆炸時預防方塊毀損）
    @SubscribeEvent
    public void onExplosionStart(ExplosionEvent.Start event) {
        // An explosion centred inside the region is cancelled entirely; one centred outside goes
        // ahead and is trimmed in onExplosionDetonate.
        if (!accepts(event.getLevel())) return;
        if (this.config.allowExplosionDamage()) return;
        String dim = event.getLevel().dimension().identifier().toString();
        Vec3 center = event.getExplosion().center();
        if (isInHub(dim, center.x(), center.y(), center.z())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!accepts(event.getLevel())) return;
        if (this.config.allowExplosionDamage()) return;
        // For example, a blast centred just outside the region whose radius reaches inside passes
        // the start check, then here loses every affected block and entity inside the region while
        // those outside still take it.
        String dim = event.getLevel().dimension().identifier().toString();

        // 將受影響的方塊清單限制於 Hub 之外
        event.getAffectedBlocks().removeIf(blockPos -> isInHub(dim, blockPos.getX(), blockPos.getY(), blockPos.getZ()));

        // An entity is spared only if it is in the explosion's level and inside the region, since
        // dim comes from that level and would be wrong for entities elsewhere.
        event.getAffectedEntities().removeIf(entity -> entity.level() == event.getLevel() && isInHub(dim, entity.getX(), entity.getY(), entity.getZ()));
    }
}
