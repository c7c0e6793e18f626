/*
 * Boots and tears down the mod's server-side features around a single owned server. The
 * constructor registers payload, command, spawn and lifecycle listeners. aboutToStart then
 * prepares on-disk storage and the owners that must exist before levels load. starting installs
 * the habitat catalog and hub features, started publishes the habitat document and brings up
 * natural population, encounters and PvE travel, and stopping and stopped release them again. All
 * phases share the instance fields and the held flag: any startup failure calls markHeld, runs
 * closeAfterFailure and rethrows, after which most callbacks answer with a refusal, null or HOLD.
 * Two static volatile fields expose the current instance to static entry points for births and hub
 * membership requests.
 */
package com.raldelor;

import com.mojang.logging.LogUtils;
import com.raldelor.ecology.CatalogReloadBindings;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.ecology.EncounterGuardBindings;
import com.raldelor.ecology.EncounterServerController;
import com.raldelor.ecology.EncounterServerStartup;
import com.raldelor.ecology.HabitatJson;
import com.raldelor.ecology.HabitatOperatorBundle;
import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.HabitatRuntime;
import com.raldelor.ecology.HabitatStartupSlot;
import com.raldelor.ecology.HabitatTravelCommand;
import com.raldelor.ecology.HabitatTravelPlayerQuery;
import com.raldelor.ecology.HabitatTravelView;
import com.raldelor.ecology.MinecraftHabitatQuery;
import com.raldelor.ecology.PrimalSpawnRegistration;
import com.raldelor.ecology.QuietNaturalSpawnAttempt;
import com.raldelor.ecology.QuietNaturalSpawnEventAdapter;
import com.raldelor.ecology.QuietNaturalSpawnPolicy;
import com.raldelor.ecology.QuietNaturalSpawnQuery;
import com.raldelor.ecology.QuietNaturalSpawnScope;
import com.raldelor.ecology.SanctuaryConfig;
import com.raldelor.ecology.SanctuaryEvents;
import com.raldelor.ecology.SanctuaryRuntime;
import com.raldelor.hub.HubGuidePayload;
import com.raldelor.hub.HubIntroJournal;
import com.raldelor.hub.HubIntroPackets;
import com.raldelor.hub.HubIntroRuntime;
import com.raldelor.hub.HubJourneyRuntime;
import com.raldelor.hub.HubMembershipPayload;
import com.raldelor.hub.HubMembershipPublication;
import com.raldelor.hub.HubProtectionEvents;
import com.raldelor.hub.HubZoneConfig;
import com.raldelor.hub.pve.PveLandingAuthority;
import com.raldelor.hub.pve.PveLandingHazards;
import com.raldelor.hub.pve.PveTravelBootstrap;
import com.raldelor.hub.pve.PveTravelConfig;
import com.raldelor.hub.pve.PveTravelPackets;
import com.raldelor.hub.pve.PveTravelRuntime;
import com.raldelor.npc.storage.NpcFileStore;
import com.raldelor.primate.ConfiguredPrimateBootstrap;
import com.raldelor.primate.ControlledPrimateBirth;
import com.raldelor.primate.OriginalPrimateSpawnGateAdapter;
import com.raldelor.primate.PrimateEngine;
import com.raldelor.primate.PrimateInteractionGateAdapter;
import com.raldelor.primate.PrimateNaturalCoordinator;
import com.raldelor.primate.PrimateNaturalLifetimeSlot;
import com.raldelor.primate.PrimatePopulationPolicy;
import com.raldelor.primate.PrimateRightsAuthority;
import com.raldelor.primate.PrimateSpeciesConfig;
import com.raldelor.primate.PrimateSpeciesJson;
import com.raldelor.singleplayer.FreshSingleplayerSetup;
import com.raldelor.survival.SurvivalDirectDrinkPayload;
import com.raldelor.survival.SurvivalLifecycleBindings;
import com.raldelor.survival.SurvivalServerClock;
import com.raldelor.survival.persistence.SurvivalAttachments;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * NeoForge constructs this class with the mod event bus. Lifecycle handlers and most queries are
 * synchronized on the instance, while the payload and command lambdas registered in the
 * constructor check the relevant field and held before each call.
 */
@Mod(PrimalRealmsMod.MOD_ID)
public final class PrimalRealmsMod {
    public static final String MOD_ID = "primalrealms";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Server this lifecycle belongs to; set in aboutToStart and cleared at the end of stopped.
     * started, stopping, stopped and tick handling ignore events from any other server, and
     * starting rejects them.
     */
    private MinecraftServer owner;
    private HubProtectionEvents hubProtection;
    /**
     * Hub journey runtime, built in starting only when the hub config enables the journey, and
     * released by closeHubProtection after it is unregistered from the game bus.
     */
    private HubJourneyRuntime hubJourney;
    private HubIntroJournal hubIntroJournal;
    private HubIntroRuntime hubIntro;
    private PveTravelRuntime pveTravel;
    private PveTravelBootstrap pveBootstrap;
    /**
     * Makes starting run once per lifecycle. It is reset in aboutToStart, so a second Starting
     * event for the same server throws instead of re-reading configuration.
     */
    private boolean hubStartHandled;
    private NpcFileStore store;
    /**
     * Once markHeld sets this, nothing in this class clears it. A held instance therefore also
     * rejects any later aboutToStart and stays held.
     */
    private boolean held;
    /**
     * Static so that answerHubMembership, which has no instance, can find the publication. It is
     * claimed in startHubPresentation only when unowned, and cleared in stopHubPresentation by the
     * instance that holds it.
     */
    private static volatile PrimalRealmsMod hubPresentationOwner;
    private HubMembershipPublication hubPresentation;
    /**
     * Catalog binding from CatalogReloadBindings.install. It is non-null between starting and
     * stopped or failure cleanup, and the encounter and PvE liveness checks compare it by
     * identity.
     */
    private CatalogReloadBindings.Binding habitatCatalog;
    /**
     * Created per server in aboutToStart; it receives offered installations until starting freezes
     * it, and is closed in stopped or in failure cleanup.
     */
    private HabitatStartupSlot habitatStartup;
    /**
     * Installation frozen in starting; null when freeze returned nothing, in which case
     * habitatRuntime and quietNaturalScope also stay null.
     */
    private HabitatStartupSlot.Installation habitatInstallation;
    private HabitatRuntime habitatRuntime;
    /**
     * Set in started from the published stamp and the QUIET rules. inspectQuietNaturalDecision
     * returns UNCHANGED only while this field, habitatRuntime and habitatInstallation are all
     * null.
     */
    private QuietNaturalSpawnScope quietNaturalScope;
    /**
     * Null when the primate species config is absent; it is passed to the habitat bundle reader,
     * the natural slot and the interaction context.
     */
    private PrimateEngine primateEngine;
    private PrimateNaturalLifetimeSlot naturalSlot;
    /**
     * Static claim on natural-population publication, taken under the class lock in
     * startNaturalPopulation. naturalCoordinator reads it to route birth requests from the primate
     * engine's executor, which holds no reference to this instance.
     */
    private static volatile PrimalRealmsMod naturalOwner;
    private boolean habitatStartedHandled;
    /**
     * Present only when encounter configuration exists. Because aboutToStart refuses to run while
     * this is still set, closeEncounters must null it before another server can start.
     */
    private EncounterServerStartup encounterStartup;
    private EncounterGuardBindings encounterGuards;
    private EncounterServerController encounters;
    /**
     * Has three states: null before started ran sanctuary startup or after closeEncounters, empty
     * when started found no sanctuary, and present otherwise. startEncounters and startPveTravel
     * require it to be non-null and later compare it by identity.
     */
    private Optional<SanctuaryConfig> encounterSanctuaryReceipt;
    /**
     * Each report flag limits its log to one entry per lifecycle; both are reset in aboutToStart.
     */
    private boolean encounterFailureReported;
    private boolean encounterJoinAttemptReported;
    /**
     * Given introBeforePublication so the survival bindings can run the hub intro for a player
     * before publication; that callback throws when an enabled intro has no live runtime.
     */
    private final SurvivalLifecycleBindings survival = new SurvivalLifecycleBindings(this::introBeforePublication);
    /**
     * Wraps every quiet-spawn evaluation; quietNaturalDecision passes it a supplier of the real
     * inspection.
     */
    private final QuietNaturalSpawnAttempt quietNaturalAttempt = new QuietNaturalSpawnAttempt();
    /**
     * Created only when the primate species config exists. It is shared with the engine binding
     * and the natural population slot, and resolves its context through interactionContext.
     */
    private PrimateInteractionGateAdapter primateInteractions;

    /**
     * Registration happens once, at construction. Payload handlers, spawn registration and
     * configured primates go on the mod bus, while commands, spawn finalisation, ticks and the
     * server lifecycle go on the game bus. No server exists yet, so nothing here touches world
     * state.
     */
    public PrimalRealmsMod(IEventBus modBus, Dist dist, ModContainer container) {
        SurvivalAttachments.register(modBus);
        modBus.addListener(HubGuidePayload::register);
        modBus.addListener(HubMembershipPayload::register);
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> HubIntroPackets.register(event, (player, selection) -> {
            // The runtime is read once into a local, so a concurrent release in closeHubProtection
            // cannot null it between the check and the call. Intro selections are dropped while
            // held, and before starting has built the intro.
            HubIntroRuntime runtime = hubIntro;
            if (runtime == null || held) return;
            runtime.acknowledge(player, selection);
        }));
        // PvE travel selections are likewise ignored until installPveTravel publishes a runtime,
        // and after markHeld.
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> PveTravelPackets.register(event, (player, selection) -> {
            PveTravelRuntime runtime = pveTravel;
            if (runtime != null && !held) runtime.select(player, selection);
        }));
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> SurvivalDirectDrinkPayload.register(event, survival));
        PrimalSpawnRegistration.register(modBus);
        // Runs before any server exists, so primate entity types are registered only when the
        // config file is present at game launch; an unreadable file aborts mod construction.
        bindConfiguredPrimates(modBus, container);
        survival.register(NeoForge.EVENT_BUS);
        // Each provider degrades instead of failing. The guide falls back to describe(null),
        // return-to-hub and home saving fall back to a fixed message, and the PvE accessor returns
        // null when travel is absent or the lifecycle is held.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> HabitatTravelCommand.register(
                event.getDispatcher(), this::travelGuide,
                player -> hubJourney != null && !held
                        ? hubJourney.returnToHub(player)
                        : new HubJourneyRuntime.Result(false, "Hub journey is not configured for this world."),
                player -> pveTravel != null && !held
                        ? pveTravel.saveHome(player)
                        : "PvE home saving is unavailable.",
                player -> pveTravel != null && !held ? pveTravel : null));
        // LOWEST priority with receiveCanceled set to true means the quiet-spawn decision is
        // applied after other listeners and also sees events they already canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, FinalizeSpawnEvent.class,
                event -> QuietNaturalSpawnEventAdapter.accept(event, this::quietNaturalDecision));
        // Server lifecycle order is aboutToStart, starting, started, then per-tick encounter work,
        // then stopping and stopped. Each handler checks owner and its flags to reject duplicates
        // or foreign servers.
        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, this::aboutToStart);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, this::starting);
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, this::started);
        NeoForge.EVENT_BUS.addListener(TagsUpdatedEvent.ServerDataLoad.class,
                CatalogReloadBindings::tagsReloaded);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, this::tickEncounters);
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, this::stopping);
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, this::stopped);
    }

    private void bindConfiguredPrimates(IEventBus modBus, ModContainer container) {
        Path configuration = FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize()
                .resolve("primalrealms")
                .resolve("primate-species.json");
        PrimateSpeciesConfig config;
        try {
            // Reading attributes without following links serves as an existence probe. An absent
            // file throws NoSuchFileException, which disables primates with an info log and leaves
            // primateEngine null; any other IOException from the probe or the read becomes a fatal
            // IllegalStateException.
            Files.readAttributes(configuration, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            config = PrimateSpeciesJson.read(configuration);
        } catch (NoSuchFileException missing) {
            LOGGER.info("Primate entity registration disabled: matching pack configuration absent");
            return;
        } catch (IOException failure) {
            throw new IllegalStateException("Invalid primate pack configuration", failure);
        }
        // The same adapter fills two binding roles. Its context comes from interactionContext,
        // which returns null while held or before the habitat runtime, catalog, natural slot and
        // rights authority all exist.
        primateInteractions = new PrimateInteractionGateAdapter(this::interactionContext);
        // The engine is supplied lazily because primateEngine is assigned only after this gate is
        // built. The context supplier yields null while held, or before starting has installed the
        // habitat runtime and catalog.
        OriginalPrimateSpawnGateAdapter gate = new OriginalPrimateSpawnGateAdapter(() -> primateEngine, () -> {
            if (held || owner == null || habitatRuntime == null || habitatCatalog == null) return null;
            return new OriginalPrimateSpawnGateAdapter.Context(
                    owner, habitatRuntime, habitatCatalog.catalog());
        });
        primateEngine = new ConfiguredPrimateBootstrap().bind(
                modBus,
                container,
                config,
                gate,
                primateInteractions,
                primateInteractions,
                Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/capuchin_monkey.png"),
                Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/gorilla.png"),
                0.50F,
                0.80F);
        // Births are delegated to the natural-population coordinator of the current owner. With no
        // owner, a held owner, no slot or no coordinator for the level, naturalCoordinator returns
        // null and the birth is answered with HOLD.
        primateEngine.bindBirthExecutor((level, birth, breeding) -> {
            PrimateNaturalCoordinator coordinator = naturalCoordinator(level);
            return coordinator == null
                    ? ControlledPrimateBirth.Outcome.HOLD
                    : coordinator.performBirth(level, birth, breeding);
        });
        LOGGER.info(
                "Primate entity types bound from matching pack config revision {}; "
                        + "world spawning still requires a live habitat rule",
                config.revision());
    }

    /**
     * Any field left over from a previous lifecycle, or held, rejects the start. This throw
     * happens before the try block, so it neither marks held nor runs failure cleanup.
     */
    private synchronized void aboutToStart(ServerAboutToStartEvent event) {
        if (owner != null || store != null || held
                || encounterStartup != null || encounterGuards != null || encounters != null
                || hubProtection != null || hubJourney != null || pveTravel != null
                || pveBootstrap != null || hubIntro != null || hubIntroJournal != null) {
            throw new IllegalStateException("NPC storage lifecycle already owned or held; no automatic retry");
        }
        // Per-lifecycle flags are reset only after the ownership check passes, so a rejected start
        // leaves the earlier state intact.
        owner = event.getServer();
        hubStartHandled = false;
        habitatStartup = new HabitatStartupSlot(owner);
        habitatStartedHandled = false;
        encounterSanctuaryReceipt = null;
        encounterFailureReported = false;
        encounterJoinAttemptReported = false;
        quietNaturalScope = null;
        try {
            // toRealPath resolves links and fails if the world folder is missing. Every later path
            // is built from this canonical root, which ensureDirectory relies on when it compares
            // paths with their real paths.
            Path worldPath = owner.getWorldPath(LevelResource.ROOT).toRealPath();
            FreshSingleplayerSetup.prepare(
                    event, "6952b86df914b51b4604ff8334ee8ee10e7ca16ebc35e8e1239d63f0055e30b8");
            // Encounters are optional. When configured, the guard bindings are registered and
            // bound as the join guard here, in the about-to-start phase, before the storage and
            // hub steps.
            encounterStartup = EncounterServerStartup.prepare(event).orElse(null);
            if (encounterStartup != null) {
                encounterGuards = new EncounterGuardBindings(owner);
                encounterGuards.register();
                encounterStartup.bindJoinGuard(encounterGuards);
            }
            // Each directory is followed by syncing its parent so the entry is durable: the world
            // folder after primalrealms, and primalrealms after npc-ledger.
            Path root = worldPath.resolve("primalrealms");
            ensureDirectory(root);
            NpcFileStore.JDK_DIRECTORY_SYNC.force(worldPath);
            Path ledger = root.resolve("npc-ledger");
            boolean ledgerCreated = ensureDirectory(ledger);
            NpcFileStore.JDK_DIRECTORY_SYNC.force(root);
            // ledgerCreated tells the store whether npc-ledger was made just now.
            store = new NpcFileStore(
                    ledger,
                    ledgerCreated,
                    NpcFileStore.JDK_DIRECTORY_SYNC,
                    NpcFileStore.NO_FAULT);
            // An unhealthy store is turned into an IOException, so the single catch below holds
            // the lifecycle and closes what was opened.
            if (!store.healthy()) {
                throw new IOException("Opened NPC store is unhealthy");
            }
            // The natural-population slot is created now with the primalrealms root, but it is
            // only started in started.
            naturalSlot = new PrimateNaturalLifetimeSlot(owner, root);
            // The intro journal must be admitted before levels load. starting later re-reads the
            // hub config and holds if the file differs from the one admitted here.
            Optional<HubZoneConfig> introConfig = HubZoneConfig.readWorld(worldPath);
            if (introConfig.isPresent() && introConfig.get().journey().enabled()) {
                try {
                    hubIntroJournal = HubIntroJournal.prepare(event, introConfig.get());
                } catch (HubIntroJournal.Failure failure) {
                    hubIntroJournal = failure.retainedOwner();
                    throw failure;
                }
            }
            try {
                pveBootstrap = PveTravelBootstrap.beforeLevels(event);
            } catch (PveTravelBootstrap.Failure failure) {
                pveBootstrap = failure.retainedOwner();
                throw failure;
            }
            LOGGER.info(
                    "PvE travel bootstrap: {} (configuration present: {})",
                    pveBootstrap.phase(),
                    pveBootstrap.configurationSha256().isPresent());
            LOGGER.info("Primal Realms NPC checkpoint validated; gameplay adapters remain disabled");
        } catch (IOException | RuntimeException | Error failure) {
            markHeld();
            closeAfterFailure(failure);
            LOGGER.error("Primal Realms storage held; manual investigation required", failure);
            if (failure instanceof Error error) throw error;
            throw new IllegalStateException(
                    "NPC storage bootstrap failed; no fallback or reset", failure);
        }
    }

    /**
     * Returns true only when it created the directory. For example, an absent primalrealms is
     * created and true is returned, while a plain existing directory returns false. A file, a
     * symbolic link, or a real path that differs from the given one throws IOException. The
     * equality check passes only for paths built from a canonical parent, as aboutToStart
     * provides.
     */
    private static boolean ensureDirectory(Path directory) throws IOException {
        if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) {
            // createDirectory fails if something appears at the path between the existence check
            // and the create, rather than reusing it.
            Files.createDirectory(directory);
            if (!directory.equals(directory.toRealPath())) {
                throw new IOException("NPC data path changed");
            }
            return true;
        }
        if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)
                || !directory.equals(directory.toRealPath())) {
            throw new IOException("Non-directory or linked NPC data path");
        }
        return false;
    }

    /**
     * Precondition failures here throw without marking held; only failures inside the try hold the
     * lifecycle and run closeAfterFailure.
     */
    private synchronized void starting(ServerStartingEvent event) {
        if (event.getServer() != owner || held || store == null || !store.healthy()) {
            throw new IllegalStateException("NPC storage lifecycle is not validated");
        }
        try {
            if (hubStartHandled) {
                throw new IllegalStateException("Hub Starting event already handled; no automatic reload");
            }
            hubStartHandled = true;
            Path worldPath = owner.getWorldPath(LevelResource.ROOT).toRealPath();
            // The operator bundle is read from the world folder using the primate engine, which is
            // null when primates are disabled, and the encounter config when encounters are
            // enabled. A bundle that is found is offered before the slot is frozen.
            Optional<HabitatStartupSlot.Installation> habitatBundle =
                    HabitatOperatorBundle.read(worldPath, primateEngine,
                            Optional.ofNullable(encounterStartup)
                                    .map(EncounterServerStartup::config));
            if (habitatBundle.isPresent()) {
                offerHabitatInstallation(habitatBundle.get());
            }
            Optional<HabitatStartupSlot.Installation> installation =
                    habitatStartup.freeze(owner);
            habitatInstallation = installation.orElse(null);
            // The catalog is installed even without an installation, using an empty affinity map,
            // whereas the habitat runtime exists only when an installation does.
            habitatCatalog = CatalogReloadBindings.install(
                    owner,
                    installation.map(HabitatStartupSlot.Installation::affinities).orElseGet(Map::of));
            if (installation.isPresent()) {
                habitatRuntime = new HabitatRuntime(
                        owner, habitatCatalog, installation.get().inputs());
            }
            // A missing or changed hub file, while a journal was admitted in aboutToStart, holds
            // the lifecycle, because record equality against the admitted config is required.
            Optional<HubZoneConfig> configuration = HubZoneConfig.readWorld(worldPath);
            if (hubIntroJournal != null && (configuration.isEmpty()
                    || !configuration.get().equals(hubIntroJournal.config()))) {
                throw new IOException("Hub config changed after intro storage admission");
            }
            if (configuration.isPresent()) {
                HubZoneConfig hubConfig = configuration.get();
                // tryParse returns null for a malformed id, which is treated the same as an
                // unloaded dimension.
                Identifier dimensionId = Identifier.tryParse(hubConfig.dimension());
                ServerLevel hubLevel = dimensionId == null
                        ? null
                        : owner.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
                if (hubLevel == null) {
                    throw new IllegalArgumentException("Configured hub dimension is not loaded");
                }
                // The bounds must fit the level: minY no lower than its minimum, maxY at most one
                // above its maximum, and the spawn block plus the block above both within build
                // height. addExact turns an int overflow of spawnY plus one into an
                // ArithmeticException, which the catch holds. The anchor is tested at the block
                // centre, so spawn (10, 64, -3) is checked at (10.5, 64, -2.5).
                if (hubConfig.minY() < hubLevel.getMinY()
                        || hubConfig.maxY() > hubLevel.getMaxY() + 1L
                        || !hubLevel.isInsideBuildHeight(hubConfig.spawnY())
                        || !hubLevel.isInsideBuildHeight(Math.addExact(hubConfig.spawnY(), 1))
                        || !hubConfig.contains(hubConfig.dimension(),
                                hubConfig.spawnX() + 0.5, hubConfig.spawnY(),
                                hubConfig.spawnZ() + 0.5)) {
                    throw new IllegalArgumentException("Hub bounds or spawn anchor exceed dimension limits");
                }
                // Protection is registered on the game bus before activation, and presentation is
                // started afterwards. Presentation failures are only logged and leave protection
                // running.
                hubProtection = new HubProtectionEvents(hubConfig, owner);
                NeoForge.EVENT_BUS.register(hubProtection);
                hubProtection.activate();
                startHubPresentation();
                // An enabled journey requires the journal admitted before levels loaded. The intro
                // runtime is built first because both the journey and introBeforePublication call
                // into it, and hub travel is gated through hubTravelAllowed.
                if (hubConfig.journey().enabled()) {
                    if (hubIntroJournal == null) {
                        throw new IOException("Enabled intro lacked pre-level storage admission");
                    }
                    hubIntro = new HubIntroRuntime(owner, hubConfig, hubProtection, hubIntroJournal);
                    NeoForge.EVENT_BUS.register(hubIntro);
                    hubJourney = new HubJourneyRuntime(
                            owner, hubConfig, this::hubTravelAllowed, hubIntro);
                    NeoForge.EVENT_BUS.register(hubJourney);
                    hubJourney.activate();
                }
                LOGGER.info(
                        "World-local hub protection active in {}; arrival/travel remain "
                                + "separately configured", hubConfig.dimension());
            } else {
                LOGGER.info("Hub protection disabled: no world-local serverconfig/primalrealms-hub.json");
            }
        } catch (IOException | RuntimeException | Error failure) {
            markHeld();
            closeAfterFailure(failure);
            if (failure instanceof Error error) throw error;
            throw new IllegalStateException("Habitat catalog lifecycle held", failure);
        }
        LOGGER.info(
                "Primal Realms storage/catalog ready; configured encounter startup={}",
                encounterStartup == null ? "disabled" : "awaiting real Started reconciliation");
    }

    /**
     * Package-private entry point for habitat installations, used by starting for the world
     * bundle. It is refused before aboutToStart, after stopped or once held; otherwise the input
     * is passed to the startup slot with the owning server.
     */
    synchronized void offerHabitatInstallation(HabitatStartupSlot.Installation input) {
        if (owner == null || held || habitatStartup == null) {
            throw new IllegalStateException("Habitat lifecycle is not accepting input");
        }
        habitatStartup.offer(owner, input);
    }

    /**
     * Ignores other servers and runs once per lifecycle. The handled flag is set before the try,
     * so a failed Started still counts as handled.
     */
    private synchronized void started(ServerStartedEvent event) {
        if (event.getServer() != owner) return;
        if (habitatStartedHandled) {
            throw new IllegalStateException("Habitat Started event already handled");
        }
        habitatStartedHandled = true;
        try {
            // The catalog and intro journal receive Started first, and the intro runtime is
            // activated only after the journal's started call returns.
            CatalogReloadBindings.started(event);
            if (hubIntroJournal != null) {
                if (hubIntro == null) {
                    throw new IOException("Intro runtime missing at Started");
                }
                hubIntroJournal.started(event);
                hubIntro.activate();
            }
            // The sanctuary receipt is stored even when empty, because later steps need a non-null
            // receipt as proof that sanctuary startup ran.
            Optional<SanctuaryConfig> sanctuary = SanctuaryRuntime.start(event.getServer());
            encounterSanctuaryReceipt = sanctuary;
            if (sanctuary.isPresent() && sanctuary.get().enabled()) {
                SanctuaryConfig configuration = sanctuary.get();
                LOGGER.info(
                        "Primal Realms sanctuary active: revision={} "
                                + "dimension={} bounds={} configSha={}; explicit finite area, separate from habitat guidance",
                        configuration.revision(),
                        configuration.dimension(),
                        new SanctuaryEvents.Region(
                                configuration.minX(),
                                configuration.minY(),
                                configuration.minZ(),
                                configuration.maxX(),
                                configuration.maxY(),
                                configuration.maxZ()),
                        configuration.sha256());
            } else {
                LOGGER.info(
                        "Primal Realms sanctuary disabled: "
                                + "no explicit active operator configuration");
            }
            // Without a habitat runtime, configured encounters hold the lifecycle. Otherwise
            // natural population and PvE travel start without habitat data, and startPveTravel
            // itself fails if PvE is activated, because it requires the runtime.
            if (habitatRuntime == null) {
                if (encounterStartup != null) {
                    throw new IOException("Enabled encounters require the actual published habitat runtime");
                }
                LOGGER.info("Primal Realms ecology metadata disabled; no trusted operator habitat bundle supplied");
                startNaturalPopulation();
                startPveTravel(event);
                return;
            }
            if (habitatInstallation == null) {
                throw new IllegalStateException("Frozen habitat installation missing");
            }
            // The installed habitat document is bound to a capture of the current catalog and
            // published with the frozen mode. A rejected update carries its reason into the
            // exception that holds the lifecycle.
            HabitatJson.Document upgraded = habitatInstallation.habitat()
                    .bind(habitatCatalog.catalog().capture());
            HabitatRuntime.Update update = habitatRuntime.startedDocument(
                    event, habitatInstallation.mode(), upgraded);
            if (!update.accepted()) {
                throw new IllegalStateException(update.reason());
            }
            // An accepted update is expected to leave a stamp; if none exists, orElseThrow raises
            // NoSuchElementException, which is held like any other failure.
            HabitatRuntime.Stamp stamp = habitatRuntime.currentStamp().orElseThrow();
            // The quiet scope records the mode and habitat revisions of the stamp just published,
            // plus each dimension named by a rule of category QUIET. A dimension repeated across
            // rules appears once in the set.
            HashSet<HabitatRegistry.Id> quiet = new HashSet<>();
            for (HabitatRegistry.RuleDto rule : habitatInstallation.habitat().proposedRules()) {
                if ("QUIET".equals(rule.category())) {
                    quiet.add(HabitatRegistry.Id.parse(rule.dimension()));
                }
            }
            quietNaturalScope = new QuietNaturalSpawnScope(
                    stamp.modeRevision(), stamp.habitatRevision(), quiet);
            LOGGER.info("Primal Realms ecology metadata ready at epoch={}; "
                    + "natural spawning additionally requires explicit population policy",
                    update.epoch());
            // Natural population starts before encounters and PvE travel, because PvE travel
            // captures naturalSlot and requires it to be set.
            startNaturalPopulation();
            startEncounters(event);
            startPveTravel(event);
        } catch (IOException | RuntimeException | Error failure) {
            markHeld();
            closeAfterFailure(failure);
            if (failure instanceof Error error) throw error;
            throw new IllegalStateException("Habitat runtime lifecycle held", failure);
        }
    }

    /**
     * Dependencies are copied into locals once. The liveness predicate given to the controller
     * compares every current field with these copies by identity, so clearing or replacing any of
     * them, or marking held, makes that predicate false without extra signalling.
     */
    private void startEncounters(ServerStartedEvent event) throws IOException {
        EncounterServerStartup startup = encounterStartup;
        if (startup == null) return;
        EncounterGuardBindings guards = encounterGuards;
        HabitatRuntime runtime = habitatRuntime;
        CatalogReloadBindings.Binding catalog = habitatCatalog;
        Optional<SanctuaryConfig> sanctuary = encounterSanctuaryReceipt;
        if (event.getServer() != owner || held || encounters != null || guards == null
                || !guards.matches(owner) || sanctuary == null
                || runtime == null || catalog == null) {
            throw new IOException("Exact encounter startup dependencies unavailable");
        }
        // Reconciliation must succeed and the guards must still match the server before the
        // controller is built; otherwise the IOException holds the lifecycle.
        startup.reconcile(event);
        if (!startup.reconciled() || !guards.matches(owner)) {
            throw new IOException("Encounter saved/loaded/join reconciliation held");
        }
        encounters = new EncounterServerController(
                owner,
                startup.config(),
                runtime,
                catalog.catalog(),
                startup.files(),
                (server, controller) -> owner == server && encounters == controller
                        && !held && encounterStartup == startup && startup.reconciled()
                        && encounterGuards == guards && guards.matches(server)
                        && habitatRuntime == runtime && habitatCatalog == catalog
                        && encounterSanctuaryReceipt == sanctuary,
                startup.verifiedHistory());
        encounters.bindJoinGuard(startup, guards);
        encounters.start(event);
        LOGGER.info("Configured encounter controller started: configSha={} "
                + "namespace={}; gameplay validation remains separate",
                startup.config().sha256(),
                startup.config().namespace());
    }

    /**
     * Runs after every server tick for the owned controller, as long as the lifecycle is not held.
     * A thrown failure holds, is logged once and is rethrown. If the field still names the same
     * controller afterwards, a recorded first failure or any status other than running also holds
     * and logs once. Held then stops further ticks at the guard above.
     */
    private synchronized void tickEncounters(ServerTickEvent.Post event) {
        if (event.getServer() != owner || encounters == null || held) return;
        EncounterServerController active = encounters;
        try {
            active.tick(event);
        } catch (RuntimeException | Error failure) {
            markHeld();
            if (!encounterFailureReported) {
                encounterFailureReported = true;
                LOGGER.error(
                        "Configured encounter controller failed; retained "
                                + "receipts, no automatic restart", failure);
            }
            throw failure;
        }
        if (encounters != active) return;
        Throwable failure = active.firstFailure();
        if (failure != null || !"running".equals(active.status())) {
            markHeld();
            logEncounterJoinAttempt(encounterGuards);
            if (!encounterFailureReported) {
                encounterFailureReported = true;
                if (failure != null) {
                    LOGGER.error(
                            "Configured encounter controller held; retained "
                                    + "first cause and receipts", failure);
                } else {
                    LOGGER.error(
                            "Configured encounter controller held: {}; "
                                    + "no automatic restart", active.status());
                }
            }
        }
    }

    /**
     * Fields are cleared before closing, so a failed close is not retried by a later caller.
     * stopping, stopped and closeAfterFailure all call this method, and later calls find nothing
     * to close. Close order is controller, guards, then startup; the first failure is rethrown
     * with the others suppressed, and a checked exception other than IOException is wrapped in
     * IOException.
     */
    private void closeEncounters() throws IOException {
        EncounterServerController controller = encounters;
        encounters = null;
        EncounterGuardBindings guards = encounterGuards;
        encounterGuards = null;
        EncounterServerStartup startup = encounterStartup;
        encounterStartup = null;
        encounterSanctuaryReceipt = null;
        Throwable failure = null;
        try {
            logEncounterJoinAttempt(guards);
        } catch (RuntimeException | Error diagnostic) {
            failure = diagnostic;
        }
        for (AutoCloseable owned : new AutoCloseable[] {controller, guards, startup}) {
            if (owned == null) continue;
            try {
                owned.close();
            } catch (Throwable closed) {
                // The first failure wins and later ones are suppressed onto it, skipping the same
                // object because Throwable.addSuppressed rejects self-suppression.
                if (failure == null) failure = closed;
                else if (failure != closed) failure.addSuppressed(closed);
            }
        }
        if (failure instanceof IOException io) throw io;
        if (failure instanceof RuntimeException runtime) throw runtime;
        if (failure instanceof Error error) throw error;
        if (failure != null) throw new IOException("Encounter closure failed", failure);
    }

    /**
     * Logs the guard's first recorded join attempt at most once per lifecycle, and logs nothing
     * when guards are null or no attempt was recorded.
     */
    private void logEncounterJoinAttempt(EncounterGuardBindings guards) {
        if (encounterJoinAttemptReported || guards == null) return;
        EncounterGuardBindings.JoinAttempt attempt = guards.firstJoinAttempt();
        if (attempt == null) return;
        encounterJoinAttemptReported = true;
        try {
            LOGGER.warn(
                    "Configured encounter credited UUID join ATTEMPT held admission: "
                            + "uuid={} loadedFromDisk={} alreadyCanceled={} ownerThread={}; "
                            + "pre-add event only, no successful addition, removal or refund claim",
                    attempt.uuid(), attempt.loadedFromDisk(),
                    attempt.alreadyCanceled(), attempt.ownerThread());
        } catch (RuntimeException diagnosticFailure) {
            // Diagnostics must not replace the encounter close outcome.
        }
    }

    /**
     * A server-tick clock exists only when the slot has a population policy; without one, the slot
     * receives null for the tick supplier.
     */
    private void startNaturalPopulation() {
        if (naturalSlot == null) {
            throw new IllegalStateException("Natural population lifetime slot missing");
        }
        SurvivalServerClock clock = naturalSlot.policy().isPresent()
                ? new SurvivalServerClock(owner, Integer.MAX_VALUE)
                : null;
        MinecraftServer captured = owner;
        naturalSlot.start(
                primateEngine,
                habitatRuntime,
                habitatCatalog == null ? null : habitatCatalog.catalog(),
                clock == null ? null : () -> clock.now().tick(),
                primateInteractions,
                () -> {
                    // Supplies a sorted snapshot mapping loaded mod ids to versions. For example,
                    // mods b at 2 and a at 1 give {a=1, b=2}; a mod id seen twice throws instead
                    // of keeping the first version.
                    TreeMap<String, String> mods = new TreeMap<>();
                    for (IModInfo mod : ModList.get().getMods()) {
                        if (mods.putIfAbsent(mod.getModId(), mod.getVersion().toString()) != null) {
                            throw new IllegalStateException("Duplicate live mod identity");
                        }
                    }
                    return Map.copyOf(mods);
                },
                () -> Set.copyOf(captured.getPackRepository().getSelectedIds()));
        // The static claim is taken after the slot starts. If another instance already owns it,
        // the throw reaches started's catch, whose cleanup closes this slot without touching the
        // other owner's claim.
        synchronized (PrimalRealmsMod.class) {
            if (naturalOwner != null) {
                throw new IllegalStateException("Natural population publication already owned");
            }
            naturalOwner = this;
        }
        LOGGER.info(
                "Primal Realms natural population lifetime ready: policy={}; "
                        + "interaction policy={}; rate time unit=server ticks",
                naturalSlot.policy()
                        .map(PrimatePopulationPolicy::revision)
                        .orElse("absent-disabled"),
                naturalSlot.interactionPolicy()
                        .map(policy -> Long.toString(policy.revision()))
                        .orElse("absent-disabled"));
    }

    /**
     * Returns null until every piece exists and the slot reports a rights authority. Otherwise it
     * builds a new context bundling the owner, engine, runtime, current catalog and authority.
     */
    private synchronized PrimateInteractionGateAdapter.Context interactionContext() {
        if (held || owner == null || primateEngine == null || naturalSlot == null
                || habitatRuntime == null || habitatCatalog == null) return null;
        PrimateRightsAuthority authority = naturalSlot.authority();
        return authority == null ? null
                : new PrimateInteractionGateAdapter.Context(
                        owner, primateEngine, habitatRuntime, habitatCatalog.catalog(),
                        authority);
    }

    /**
     * With no activation, PvE travel stays off and nothing else is checked. Otherwise every
     * published authority must exist, and the target dimension id must parse, since
     * Identifier.parse throws on a malformed id. The looked-up level, which may be null, goes to
     * hazard verification before the bootstrap is told of Started with the frozen world binding.
     */
    private void startPveTravel(ServerStartedEvent event) throws IOException {
        if (pveBootstrap == null || event.getServer() != owner) {
            throw new IOException("Actual owned PvE bootstrap required");
        }
        Optional<PveTravelConfig.Activation> activation =
                pveBootstrap.activation();
        if (activation.isEmpty()) return;
        HabitatRuntime runtime = habitatRuntime;
        CatalogReloadBindings.Binding catalog = habitatCatalog;
        HabitatStartupSlot.Installation installation = habitatInstallation;
        PrimateNaturalLifetimeSlot primates = naturalSlot;
        Optional<SanctuaryConfig> sanctuary = encounterSanctuaryReceipt;
        if (held || runtime == null || catalog == null || installation == null
                || primates == null || sanctuary == null) {
            throw new IOException("Enabled PvE travel requires the current published server authorities");
        }
        ServerLevel targetLevel = owner.getLevel(ResourceKey.create(
                Registries.DIMENSION,
                Identifier.parse(activation.get().settings().policy().targetDimension())));
        PveLandingHazards.verify(activation.get(), targetLevel);
        MinecraftServer server = owner;
        PveTravelBootstrap bootstrap = pveBootstrap;
        HabitatRuntime.Stamp stamp = runtime.currentStamp()
                .orElseThrow(() -> new IOException("Current mode stamp required"));
        bootstrap.started(event, installation.mode().worldBinding());
        // The authority's liveness check is true only while each captured object is still the
        // current one, the bootstrap is in RUNTIME_CREATED, the runtime matches the server and
        // catalog, and the stamp captured here is still the published one. The second supplier
        // hands out rights only while the same slot is installed.
        PveLandingAuthority authority = new PveLandingAuthority(
                server, () -> owner == server && !held
                && pveBootstrap == bootstrap && habitatRuntime == runtime
                && habitatCatalog == catalog && naturalSlot == primates
                && encounterSanctuaryReceipt == sanctuary
                && bootstrap.phase() == PveTravelBootstrap.Phase.RUNTIME_CREATED
                && runtime.matches(server, catalog.catalog())
                && runtime.currentPublishedStamp(stamp),
                () -> naturalSlot == primates ? primates.authority() : null);
        // An empty result from createRuntime throws NoSuchElementException, which started's catch
        // holds like any other failure.
        installPveTravel(bootstrap.createRuntime(
                new PveTravelBootstrap.Authorities(
                        PveLandingAuthority.DECLARATION,
                        PveLandingHazards.REVIEW,
                        authority,
                        this::hubTravelAllowed)).orElseThrow());
        LOGGER.info(
                "PvE travel active: one player-owned home, reviewed current "
                        + "permissions/hazards, bounded spawn-relative random search");
    }

    /**
     * Publication requires the server thread, no runtime already installed, a live bootstrap, and
     * a runtime that belongs to this server. The runtime is registered for events before it is
     * activated.
     */
    private synchronized void installPveTravel(PveTravelRuntime runtime) {
        if (owner == null || held || !owner.isSameThread() || pveTravel != null
                || pveBootstrap == null || runtime == null || !runtime.belongsTo(owner)) {
            throw new IllegalStateException("PvE travel owner/activation held");
        }
        pveTravel = runtime;
        NeoForge.EVENT_BUS.register(runtime);
        runtime.activate();
    }

    /**
     * Rejects a runtime left without a bootstrap. Otherwise it retires travel unless already
     * RETIRED, unregisters and drops the runtime, then closes the bootstrap. If the runtime
     * reports held cleanup, an IllegalStateException is thrown with both fields left set, so this
     * instance keeps owning the storage.
     */
    private void closePveTravel() {
        if (pveBootstrap == null) {
            if (pveTravel != null) throw new IllegalStateException(
                    "PvE runtime lost its storage owner");
            return;
        }
        try {
            if (pveBootstrap.phase() != PveTravelBootstrap.Phase.RETIRED) {
                pveBootstrap.retireTravel();
            }
            if (pveTravel != null) {
                if (pveTravel.cleanupHeld()) {
                    throw new IOException("Owned travel cleanup is held; retain storage capabilities");
                }
                NeoForge.EVENT_BUS.unregister(pveTravel);
                pveTravel = null;
            }
            pveBootstrap.close();
            pveBootstrap = null;
        } catch (IOException failure) {
            throw new IllegalStateException(
                    "PvE bootstrap cleanup held; owner retained", failure);
        }
    }

    /**
     * Allows hub travel only when both the player's current block and the destination are in PVE
     * mode. Identities are checked before the query and again after it, together with the player's
     * block, so the result counts only if nothing it depended on changed while the query ran.
     */
    private synchronized boolean hubTravelAllowed(
            ServerPlayer player, ServerLevel target, BlockPos destination) {
        MinecraftServer captured = owner;
        HabitatRuntime runtime = habitatRuntime;
        if (held || captured == null || runtime == null
                || player == null || target == null || destination == null
                || !captured.isSameThread() || player.level().getServer() != captured
                || target.getServer() != captured
                || captured.getPlayerList().getPlayer(player.getUUID()) != player) {
            return false;
        }
        ServerLevel sourceLevel = player.level();
        List<MinecraftHabitatQuery.Position> positions = List.of(
                new MinecraftHabitatQuery.Position(
                        sourceLevel.dimension(), player.blockPosition()),
                new MinecraftHabitatQuery.Position(target.dimension(), destination));
        if (!runtime.positionsHaveMode(positions, EcologyPolicy.Mode.PVE) || held
                || owner != captured || habitatRuntime != runtime
                || !captured.isSameThread() || player.level() != sourceLevel
                || !player.blockPosition().equals(positions.get(0).block())
                || captured.getLevel(sourceLevel.dimension()) != sourceLevel
                || captured.getLevel(target.dimension()) != target
                || captured.getPlayerList().getPlayer(player.getUUID()) != player) {
            return false;
        }
        return true;
    }

    private synchronized HabitatTravelView.View travelGuide(ServerPlayer player) {
        MinecraftServer captured = owner;
        HabitatRuntime runtime = habitatRuntime;
        // Falls back to describe(null) when unavailable. The inspected view is discarded if the
        // lifecycle was held or replaced while inspecting.
        if (held || captured == null || runtime == null) return HabitatTravelView.describe(null);
        HabitatTravelView.View view = HabitatTravelPlayerQuery.inspect(
                captured, runtime, player);
        return held || owner != captured || habitatRuntime != runtime
                ? HabitatTravelView.describe(null) : view;
    }

    /**
     * Synchronized so that the inspection reads one set of habitat fields, with
     * quietNaturalAttempt wrapping each call.
     */
    private synchronized QuietNaturalSpawnPolicy.Decision quietNaturalDecision(FinalizeSpawnEvent event) {
        return quietNaturalAttempt.evaluate(() -> inspectQuietNaturalDecision(event));
    }

    /**
     * Returns HOLD whenever the server is not the live, running, ready current server on its own
     * thread. A world with no installed habitat has all three habitat fields null and gets
     * UNCHANGED. Only some of them set, or a level this server does not hold, gives HOLD.
     */
    private QuietNaturalSpawnPolicy.Decision inspectQuietNaturalDecision(
            FinalizeSpawnEvent event) {
        MinecraftServer captured = owner;
        HabitatRuntime runtime = habitatRuntime;
        HabitatStartupSlot.Installation installed = habitatInstallation;
        QuietNaturalSpawnScope scope = quietNaturalScope;
        if (held || captured == null || !habitatStartedHandled || !captured.isSameThread()
                || captured != ServerLifecycleHooks.getCurrentServer()
                || !captured.isRunning() || !captured.isReady() || captured.isStopped()
                || captured.isShutdown()) {
            return QuietNaturalSpawnPolicy.Decision.HOLD;
        }
        if (installed == null && runtime == null && scope == null) {
            return QuietNaturalSpawnPolicy.Decision.UNCHANGED;
        }
        if (installed == null || runtime == null || scope == null
                || event == null
                || !(event.getLevel() instanceof ServerLevel level)
                || level.getServer() != captured
                || captured.getLevel(level.dimension()) != level) {
            return QuietNaturalSpawnPolicy.Decision.HOLD;
        }
        HabitatRuntime.Stamp stamp = runtime.currentStamp().orElse(null);
        // The level's dimension is classified against the scope using the current stamp. Unmanaged
        // dimensions are left UNCHANGED, and only managed ones are inspected against the habitat
        // runtime.
        QuietNaturalSpawnPolicy.Decision candidate = switch (scope.classify(
                stamp, HabitatRegistry.Id.parse(level.dimension().identifier().toString()))) {
            case HOLD -> QuietNaturalSpawnPolicy.Decision.HOLD;
            case UNMANAGED -> QuietNaturalSpawnPolicy.Decision.UNCHANGED;
            case MANAGED -> QuietNaturalSpawnQuery.inspect(captured, runtime, event);
        };
        // Every liveness and identity check is repeated after classification, and the stamp must
        // still be the published one; any change returns HOLD in place of the computed candidate.
        return stamp == null || !runtime.currentPublishedStamp(stamp)
                || held || !habitatStartedHandled
                || owner != captured || habitatRuntime != runtime
                || quietNaturalScope != scope || habitatInstallation != installed
                || !captured.isSameThread() || !captured.isReady()
                || !captured.isRunning() || captured.isStopped()
                || captured.isShutdown()
                || captured != ServerLifecycleHooks.getCurrentServer()
                || level.getServer() != captured
                || captured.getLevel(level.dimension()) != level
                ? QuietNaturalSpawnPolicy.Decision.HOLD
                : candidate;
    }

    /**
     * Static bridge for callers without an instance, such as the birth executor; returns null when
     * no instance has claimed natural population.
     */
    public static PrimateNaturalCoordinator naturalCoordinator(ServerLevel level) {
        PrimalRealmsMod candidate = naturalOwner;
        return candidate == null ? null : candidate.lookupNaturalPopulation(level);
    }

    /**
     * Rechecks under the instance lock, because the static field may have changed after it was
     * read. Held or closed instances return null.
     */
    private synchronized PrimateNaturalCoordinator lookupNaturalPopulation(ServerLevel level) {
        if (naturalOwner != this || held || naturalSlot == null) return null;
        return naturalSlot.coordinator(level);
    }

    /**
     * Releases the static claim only if this instance holds it, then closes the slot. The field is
     * cleared even when close throws, so the second call from stopped does nothing.
     */
    private void closeNaturalPopulation() {
        synchronized (PrimalRealmsMod.class) {
            if (naturalOwner == this) naturalOwner = null;
        }
        if (naturalSlot != null) {
            try {
                naturalSlot.close();
            } finally {
                naturalSlot = null;
            }
        }
    }

    /**
     * Answers null unless the server is live on its own thread and the player is connected, alive,
     * at finite coordinates, and registered in a level this server holds. Hub protection's context
     * takes precedence; otherwise a PvE context is built from the travel runtime's target
     * namespace.
     */
    private synchronized HubMembershipPayload.Context currentHubPresentation(ServerPlayer player) {
        if (held || owner == null || !owner.isSameThread() || !owner.isReady()
                || ServerLifecycleHooks.getCurrentServer() != owner
                || !owner.isRunning() || owner.isStopped() || owner.isShutdown()
                || player == null || player.connection == null
                || !player.connection.getConnection().isConnected()
                || !player.isAlive() || player.isRemoved()
                || !Double.isFinite(player.getX()) || !Double.isFinite(player.getY())
                || !Double.isFinite(player.getZ())
                || owner.getPlayerList().getPlayer(player.getUUID()) != player
                || player.level().getServer() != owner
                || owner.getLevel(player.level().dimension()) != player.level()) return null;
        if (hubProtection != null) {
            Optional<HubMembershipPayload.Context> hub =
                    hubProtection.presentationContext(player);
            if (hub.isPresent()) return hub.get();
        }
        PveTravelRuntime travel = pveTravel;
        if (travel != null && travel.belongsTo(owner)) {
            Optional<String> namespace = travel.presentationTarget(player);
            if (namespace.isPresent())
                return HubMembershipPayload.Context.pve(namespace.get());
        }
        return null;
    }

    /**
     * Static because payload handlers have no instance. It answers only PLAY-phase serverbound
     * requests from a server player on the server thread, and only when the context's listener and
     * connection are that player's current ones; the request serial is passed through to the
     * publication.
     */
    public static void answerHubMembership(
            HubMembershipPayload.Request request, IPayloadContext context) {
        PrimalRealmsMod mod = hubPresentationOwner;
        if (mod == null
                || context.protocol() != ConnectionProtocol.PLAY
                || context.flow() != PacketFlow.SERVERBOUND
                || !(context.player() instanceof ServerPlayer player)) return;
        HubMembershipPublication publication = mod.hubPresentation;
        if (publication == null || mod.owner == null || !mod.owner.isSameThread()
                || player.connection == null
                || context.listener() != player.connection
                || context.connection() != player.connection.getConnection()) return;
        publication.answer(player, request.serial());
    }

    /**
     * Presentation is optional, and at most one instance publishes it. If another instance still
     * owns it, presentation stays off. If registration fails, the publisher is closed and
     * unregistered, and protection and travel continue.
     */
    private void startHubPresentation() {
        if (hubPresentation != null || owner == null || !owner.isSameThread()) return;
        if (hubPresentationOwner != null && hubPresentationOwner != this) {
            LOGGER.warn("Presentation owner already retained; optional presentation remains OFF");
            return;
        }
        HubMembershipPublication display = new HubMembershipPublication(
                owner, this::currentHubPresentation);
        try {
            NeoForge.EVENT_BUS.register(display);
            hubPresentation = display;
            hubPresentationOwner = this;
        } catch (RuntimeException failure) {
            try {
                display.close();
            } catch (RuntimeException closeFailure) {
                failure.addSuppressed(closeFailure);
            }
            try {
                NeoForge.EVENT_BUS.unregister(display);
            } catch (RuntimeException unregisterFailure) {
                failure.addSuppressed(unregisterFailure);
            }
            LOGGER.warn("Optional presentation unavailable; protection/travel ownership unchanged",
                    failure);
        }
    }

    /**
     * Sets held, then turns presentation off on the server thread: directly when already on it,
     * otherwise by scheduling. Failures are only logged, and held remains set either way.
     */
    private synchronized void markHeld() {
        held = true;
        HubMembershipPublication display = hubPresentation;
        MinecraftServer server = owner;
        if (display == null || server == null) return;
        Runnable off = () -> {
            try {
                display.revokeAll();
            } catch (RuntimeException failure) {
                LOGGER.warn(
                        "Presentation OFF attempt failed; freshness expiry remains required",
                        failure);
            }
        };
        if (server.isSameThread()) {
            off.run();
            return;
        }
        try {
            server.execute(off);
        } catch (RuntimeException failure) {
            LOGGER.warn(
                    "Presentation OFF could not be scheduled; client deadline remains required",
                    failure);
        }
    }

    /**
     * The return in the catch does not skip the finally block, so the publisher is always
     * unregistered and dropped, and the static owner is cleared if it is this instance.
     */
    private void stopHubPresentation() {
        HubMembershipPublication display = hubPresentation;
        if (display == null) return;
        try {
            display.close();
        } catch (RuntimeException failure) {
            LOGGER.warn(
                    "Presentation close delivery unconfirmed", failure);
            return;
        } finally {
            try {
                NeoForge.EVENT_BUS.unregister(display);
            } catch (RuntimeException failure) {
                LOGGER.warn("Presentation unregister failed; closed publisher retained inert",
                        failure);
            }
            hubPresentation = null;
            if (hubPresentationOwner == this) hubPresentationOwner = null;
        }
    }

    /**
     * Teardown order: presentation off, PvE travel retired, encounters, natural population,
     * habitat runtime, catalog. Every step is attempted. Failures are collected and
     * logged, not thrown, so stopped still runs; any failure holds the lifecycle.
     */
    private synchronized void stopping(ServerStoppingEvent event) {
        if (event.getServer() != owner) return;
        // Presentation stops first; its failures are logged inside stopHubPresentation rather than
        // collected here.
        stopHubPresentation();
        Throwable failure = null;
        // Only travel is retired here. The PvE runtime and bootstrap are closed later, through
        // closeHubProtection in stopped.
        if (pveBootstrap != null) {
            try {
                pveBootstrap.retireTravel();
            } catch (Throwable closed) {
                failure = closed;
                markHeld();
            }
        }
        try {
            closeEncounters();
        } catch (Throwable closed) {
            if (failure == null) failure = closed;
            else if (failure != closed) failure.addSuppressed(closed);
        }
        try {
            closeNaturalPopulation();
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        try {
            // The habitat runtime and catalog receive Stopping after encounters and natural
            // population are already closed.
            if (habitatRuntime != null) habitatRuntime.stopping(event);
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        try {
            CatalogReloadBindings.stopping(event);
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        if (failure != null) {
            markHeld();
            LOGGER.error("Primal Realms ecology stopping cleanup failed; stopped cleanup will continue", failure);
        }
    }

    /**
     * Releases everything that stopping left: hub features and PvE travel, then encounters again,
     * sanctuary, natural population, habitat runtime, catalog, NPC store and startup slot. Steps
     * that stopping already cleared find null fields and do nothing. owner is cleared, but held
     * stays set, so a failed instance cannot start another server.
     */
    private synchronized void stopped(ServerStoppedEvent event) {
        if (event.getServer() != owner) return;
        Throwable failure = null;
        try {
            closeHubProtection();
        } catch (Throwable closed) {
            failure = closed;
            markHeld();
        }
        try {
            closeEncounters();
        } catch (Throwable closed) {
            if (failure == null) failure = closed;
            else if (failure != closed) failure.addSuppressed(closed);
        }
        try {
            SanctuaryRuntime.stop(event.getServer());
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        try {
            closeNaturalPopulation();
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        try {
            if (habitatRuntime != null) habitatRuntime.stopped(event);
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        try {
            CatalogReloadBindings.stopped(event);
        } catch (Throwable closed) {
            if (failure == null) {
                failure = closed;
            } else {
                failure.addSuppressed(closed);
            }
        }
        // A store close failure marks held immediately; the field is cleared either way.
        if (store != null) {
            try {
                store.close();
            } catch (Throwable closed) {
                markHeld();
                if (failure == null) failure = closed;
                else failure.addSuppressed(closed);
            } finally {
                store = null;
            }
        }
        // Habitat references are dropped before the startup slot is closed, so later queries find
        // no runtime or installation.
        habitatCatalog = null;
        habitatRuntime = null;
        quietNaturalScope = null;
        habitatInstallation = null;
        if (habitatStartup != null) {
            try {
                habitatStartup.close(event.getServer());
            } catch (Throwable closed) {
                if (failure == null) {
                    failure = closed;
                } else {
                    failure.addSuppressed(closed);
                }
            } finally {
                habitatStartup = null;
            }
        }
        // hubStartHandled is left as it is; the next aboutToStart resets it.
        owner = null;
        habitatStartedHandled = false;
        if (failure != null) {
            markHeld();
            LOGGER.error(
                    "Primal Realms stopped cleanup failed; lifecycle held "
                            + "after full cleanup attempt", failure);
        }
    }

    /**
     * Called by the survival bindings before a player is placed. It does nothing when no intro
     * journal was admitted, and throws when a journal exists but its runtime is gone or the
     * lifecycle is held.
     */
    private void introBeforePublication(ServerPlayer player) {
        if (hubIntroJournal == null) return;
        if (held || hubIntro == null) {
            throw new IllegalStateException("Enabled intro lifetime unavailable before placement");
        }
        hubIntro.beforePublication(player);
    }

    /**
     * Release order is presentation, PvE travel, journey, intro runtime, intro journal, then
     * protection. A field is nulled only after its unregister succeeds, and the journal is closed
     * only once the intro runtime is gone. An IOException from the journal is wrapped, so only
     * unchecked failures leave this method.
     */
    private void closeHubProtection() {
        stopHubPresentation();
        Throwable failure = null;
        try {
            closePveTravel();
        } catch (RuntimeException | Error closed) {
            if (failure == null) failure = closed;
            else if (failure != closed) failure.addSuppressed(closed);
        }
        if (hubJourney != null) {
            hubJourney.deactivate();
            try {
                NeoForge.EVENT_BUS.unregister(hubJourney);
                hubJourney = null;
            } catch (RuntimeException | Error closed) {
                if (failure == null) failure = closed;
                else if (failure != closed) failure.addSuppressed(closed);
            }
        }
        if (hubIntro != null) {
            try {
                hubIntro.deactivate();
                NeoForge.EVENT_BUS.unregister(hubIntro);
                hubIntro = null;
            } catch (RuntimeException | Error closed) {
                if (failure == null) failure = closed;
                else if (failure != closed) failure.addSuppressed(closed);
            }
        }
        if (hubIntro == null && hubIntroJournal != null) {
            try {
                hubIntroJournal.retire();
                hubIntroJournal.close();
                hubIntroJournal = null;
            } catch (IOException | RuntimeException | Error closed) {
                Throwable represented = closed instanceof IOException
                        ? new IllegalStateException("Intro storage close held", closed)
                        : closed;
                if (failure == null) failure = represented;
                else if (failure != represented) failure.addSuppressed(represented);
            }
        }
        if (hubProtection != null) {
            hubProtection.deactivate();
            try {
                NeoForge.EVENT_BUS.unregister(hubProtection);
                hubProtection = null;
            } catch (RuntimeException | Error closed) {
                if (failure == null) failure = closed;
                else if (failure != closed) failure.addSuppressed(closed);
            }
        }
        if (failure instanceof Error error) throw error;
        if (failure instanceof RuntimeException runtime) throw runtime;
    }

    /**
     * Runs the same teardown as stopping and stopped, but aborts the habitat runtime and catalog
     * instead of stopping them. Every cleanup failure is attached to the startup failure as
     * suppressed, and self-suppression is skipped where a helper could rethrow an object equal to
     * it.
     */
    private void closeAfterFailure(Throwable primaryFailure) {
        try {
            closeHubProtection();
        } catch (Throwable closed) {
            if (closed != primaryFailure) primaryFailure.addSuppressed(closed);
        }
        try {
            closeEncounters();
        } catch (Throwable closed) {
            if (closed != primaryFailure) primaryFailure.addSuppressed(closed);
        }
        if (owner != null) {
            try {
                SanctuaryRuntime.stop(owner);
            } catch (Throwable closed) {
                primaryFailure.addSuppressed(closed);
            }
        }
        try {
            closeNaturalPopulation();
        } catch (Throwable closed) {
            primaryFailure.addSuppressed(closed);
        }
        // The runtime is aborted, and both it and the quiet scope are dropped even if abort
        // throws.
        if (habitatRuntime != null) {
            try {
                habitatRuntime.abort();
            } catch (Throwable cleanupFailure) {
                primaryFailure.addSuppressed(cleanupFailure);
            } finally {
                habitatRuntime = null;
                quietNaturalScope = null;
            }
        }
        // Catalog abort and slot close need the server, so they are skipped when no owner was
        // recorded.
        if (owner != null && habitatCatalog != null) {
            try {
                CatalogReloadBindings.abort(owner);
            } catch (Throwable cleanupFailure) {
                primaryFailure.addSuppressed(cleanupFailure);
            } finally {
                habitatCatalog = null;
            }
        }
        if (owner != null && habitatStartup != null) {
            try {
                habitatStartup.close(owner);
            } catch (Throwable cleanupFailure) {
                primaryFailure.addSuppressed(cleanupFailure);
            } finally {
                habitatStartup = null;
            }
        }
        habitatInstallation = null;
        // The NPC store is closed last, after everything that could still reference the lifecycle.
        if (store == null) return;
        try {
            store.close();
        } catch (Throwable cleanupFailure) {
            primaryFailure.addSuppressed(cleanupFailure);
        } finally {
            store = null;
        }
    }
}
