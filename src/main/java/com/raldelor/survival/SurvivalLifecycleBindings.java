/*
 * Connects event bus listeners to one server's survival service and dimension mode authority. On
 * server start it reads two operator files from the world's primalrealms directory and builds a
 * ConfiguredModeAuthority and then a SurvivalLifecycleService. If neither file exists, survival
 * stays off without error. Each player, item and tick handler forwards only when a service exists,
 * held is false and the player belongs to the owning server. A startup failure sets held, which
 * blocks forwarding and any later start on this object. Stopping closes the service, and stopped
 * clears owner, modes and service.
 */
package com.raldelor.survival;

import com.mojang.logging.LogUtils;
import com.raldelor.ecology.ConfiguredModeAuthority;
import com.raldelor.ecology.DimensionModeConfig;
import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.survival.persistence.SurvivalDiskLoadTracked;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class SurvivalLifecycleBindings {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * owner, modes and service are set in started and cleared in stopping or stopped; owner is
     * also what later events are compared against.
     */
    private MinecraftServer owner;
    private ConfiguredModeAuthority modes;
    private SurvivalLifecycleService service;
    /**
     * Set only when startup fails and never reset, so started throws for every later server.
     */
    private boolean held;
    private boolean registered;
    /**
     * Run after each observed player file load; the no-argument constructor supplies a no-op.
     */
    private final Consumer<ServerPlayer> afterRawLoadProof;

    public SurvivalLifecycleBindings() {
        this(player -> {});
    }

    public SurvivalLifecycleBindings(Consumer<ServerPlayer> afterRawLoadProof) {
        this.afterRawLoadProof = Objects.requireNonNull(afterRawLoadProof);
    }

    /**
     * The registered flag under synchronization makes a second call throw, so no listener is added
     * twice.
     */
    public synchronized void register(IEventBus bus) {
        if (registered) {
            throw new IllegalStateException("Survival listeners already registered");
        }
        registered = true;
        bus.addListener(ServerStartedEvent.class, this::started);
        bus.addListener(ServerStoppingEvent.class, this::stopping);
        bus.addListener(ServerStoppedEvent.class, this::stopped);
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, this::login);
        bus.addListener(PlayerEvent.LoadFromFile.class, this::loadFromFile);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, this::logout);
        bus.addListener(PlayerEvent.Clone.class, this::clonePlayer);
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, this::respawn);
        bus.addListener(LivingEntityUseItemEvent.Finish.class, this::water);
        bus.addListener(ServerTickEvent.Post.class, this::tick);
    }

    /**
     * NOFOLLOW_LINKS makes a dangling symbolic link count as present; only NoSuchFileException
     * means absent, and other I/O errors propagate.
     */
    private static boolean present(Path path) throws IOException {
        try {
            Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            return true;
        } catch (NoSuchFileException exception) {
            return false;
        }
    }

    private void started(ServerStartedEvent event) {
        // Leftover state from an earlier server, or an earlier failure, is refused before anything
        // is assigned.
        if (owner != null || held || service != null || modes != null) {
            throw new IllegalStateException("Survival lifecycle reused or held");
        }
        owner = event.getServer();
        try {
            Path root = owner.getWorldPath(LevelResource.ROOT).toRealPath();
            Path directory = root.resolve("primalrealms");
            if (present(directory)) {
                BasicFileAttributes attributes = Files.readAttributes(
                        directory, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                // The directory must be a real directory, not a link, and resolving it must give
                // the same path, so it cannot redirect outside the resolved root.
                if (!attributes.isDirectory() || attributes.isSymbolicLink()
                        || !directory.equals(directory.toRealPath())) {
                    throw new IOException("Unsafe survival configuration directory");
                }
            }
            Path survival = directory.resolve("survival.json");
            Path dimensions = directory.resolve("dimension-modes.json");
            boolean hasSurvival = present(survival);
            boolean hasDimensions = present(dimensions);
            // Neither file: log and return with service null, not held. Exactly one file: an
            // IOException, which makes the start held. Both files: continue.
            if (!hasSurvival && !hasDimensions) {
                LOGGER.info("Primal Realms survival not configured; no survival enrollment or effects enabled");
                return;
            } else if (!hasSurvival || !hasDimensions) {
                throw new IOException("Both survival operator files required");
            }
            // The world name is the root's last path component and is passed to the survival
            // parser and the authority.
            String world = root.getFileName().toString();
            SurvivalConfigJson.Parsed parsed = SurvivalConfigJson.read(root, survival, world);
            DimensionModeConfig.Config modeConfig = DimensionModeJson.read(
                    root, dimensions,
                    new DimensionModeJson.Limits(16384, 4, 64, 256));
            // A file with no dimension entries is rejected, so survival never runs with no active
            // dimension.
            if (modeConfig.entries().isEmpty()) {
                throw new IOException("Explicit active dimensions required");
            }
            modes = new ConfiguredModeAuthority(owner, root, world, 64);
            modes.started(event);
            // The authority is started before apply, and anything other than ACCEPTED aborts
            // startup.
            if (modes.apply(modeConfig).status() != DimensionModeConfig.Status.ACCEPTED) {
                throw new IOException("Dimension authority rejected operator configuration");
            }
            service = new SurvivalLifecycleService(owner, parsed.service(), modes);
            LOGGER.info("Primal Realms configured survival service ready; live player acceptance remains unverified");
        } catch (IOException | RuntimeException exception) {
            held = true;
            throw new IllegalStateException("Primal Realms survival configuration/lifecycle held", exception);
        }
    }

    /**
     * Compares by identity, so players from any other server instance are ignored.
     */
    private boolean owned(ServerPlayer player) {
        return owner != null && player.level().getServer() == owner;
    }

    private void loadFromFile(PlayerEvent.LoadFromFile event) {
        // Silently skips when survival is off, held, not a server player or not owned.
        if (service == null || held || !(event.getEntity() instanceof ServerPlayer player) || !owned(player)) {
            return;
        }
        // The player class must implement SurvivalDiskLoadTracked; otherwise loading fails loudly
        // instead of skipping the observation.
        if (!(player instanceof SurvivalDiskLoadTracked marker)) {
            throw new IllegalStateException("Survival disk-load carrier transformation missing");
        }
        // A null player directory is passed on as a null path together with the UUID.
        marker.primalrealms$observePlayerFiles(
                event.getPlayerDirectory() == null ? null : event.getPlayerDirectory().toPath(),
                event.getPlayerUUID());
        afterRawLoadProof.accept(player);
    }

    private void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (service != null && !held && event.getEntity() instanceof ServerPlayer player && owned(player)) {
            service.onLogin(event);
        }
    }

    private void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (service != null && !held && event.getEntity() instanceof ServerPlayer player && owned(player)) {
            service.onLogout(event);
        }
    }

    private void clonePlayer(PlayerEvent.Clone event) {
        if (service != null && !held && event.getEntity() instanceof ServerPlayer player && owned(player)) {
            service.onClone(event);
        }
    }

    private void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (service != null && !held && event.getEntity() instanceof ServerPlayer player && owned(player)) {
            service.onRespawn(event);
        }
    }

    private void water(LivingEntityUseItemEvent.Finish event) {
        if (service != null && !held && event.getEntity() instanceof ServerPlayer player && owned(player)) {
            service.onWater(event);
        }
    }

    /**
     * Called from the payload handler; it has the same guards as the event handlers, minus the
     * type test, because the caller already passes a ServerPlayer.
     */
    public void directDrink(ServerPlayer player) {
        if (service != null && !held && owned(player)) {
            service.onDirectDrink(player);
        }
    }

    /**
     * The service ticks every post-tick, but overlays go out only when the tick count is a
     * multiple of 40, for example tick 80 but not 81; floorMod keeps the test correct for negative
     * counts.
     */
    private void tick(ServerTickEvent.Post event) {
        if (service == null || held || event.getServer() != owner) return;
        service.onTick(event);
        if (Math.floorMod(owner.getTickCount(), 40) != 0) return;
        for (SurvivalLifecycleService.Notice notice : service.notices().values()) {
            ServerPlayer player = owner.getPlayerList().getPlayer(notice.player());
                    // A notice is skipped if its player is gone, removed or not owned, or if the
                    // mode authority resolves the player's current position to a different realm
                    // than the notice.
                    if (player == null || player.isRemoved() || !owned(player)
                            || modes.resolve(player.level(), player.blockPosition()) != notice.realm()) continue;
            SurvivalKernel.Warnings warnings = notice.warnings();
            SurvivalKernel.State state = notice.state();
            // The overlay shows hydration and strain against their policy capacities plus the
            // thirst, cold and heat warning flags.
            player.sendOverlayMessage(Component.literal(SurvivalStatusText.format(
                    state.hydration(), state.policy().hydrationCapacity(), state.strain(),
                    state.policy().strainCapacity(), warnings.thirst(), warnings.cold(), warnings.heat())));
        }
    }

    /**
     * finally drops the service and notifies modes even when close throws; modes itself is cleared
     * only in stopped.
     */
    private void stopping(ServerStoppingEvent event) {
        if (event.getServer() != owner) return;
        try {
            if (service != null) service.close();
        } finally {
            service = null;
            if (modes != null) modes.stopping(event);
        }
    }

    /**
     * service is normally already null after stopping; close runs here only if stopping did not
     * clear it, and owner is cleared last.
     */
    private void stopped(ServerStoppedEvent event) {
        if (event.getServer() != owner) return;
        if (service != null) service.close();
        service = null;
        if (modes != null) modes.stopped(event);
        modes = null;
        owner = null;
    }
}
