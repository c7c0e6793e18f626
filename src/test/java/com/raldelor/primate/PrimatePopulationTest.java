package com.raldelor.primate;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ecology.CatalogReloadBindings;
import com.raldelor.ecology.HabitatOperatorBundle;
import com.raldelor.ecology.HabitatRuntime;
import com.raldelor.ecology.HabitatStartupSlot;
import com.raldelor.primate.client.PrimateClientRegistration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;
import standin.Game;

/** The primates bound as the common entry point binds them, over the stand-in server with the example world files. */
class PrimatePopulationTest {
    static final Map<String, String> MODS = Map.of("primalrealms", "0.1.0", "primalrealms_hub", "0.1.0", "primalrealms_ui", "0.1.0");
    static final AtomicReference<Set<String>> packs = new AtomicReference<>(Set.of("vanilla"));
    static final AtomicLong clock = new AtomicLong();
    static final AtomicReference<PrimateInteractionGateAdapter.Context> interactions = new AtomicReference<>();
    static final PrimateInteractionGateAdapter gate = new PrimateInteractionGateAdapter(interactions::get);
    static PrimateEngine engine;
    static volatile PrimateNaturalLifetimeSlot naturalOwner;
    static Game game;
    static MinecraftServer server;
    static HabitatRuntime runtime;
    static CatalogReloadBindings.Binding catalog;
    @TempDir static Path dir;

    @BeforeAll
    static void bindAndStart() throws Exception {
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(new IModInfo() {
            @Override public String getModId() { return "primalrealms"; }
            @Override public Object getVersion() { return "0.1.0"; }
        }, bus);
        AtomicReference<OriginalPrimateSpawnGateAdapter.Context> spawns = new AtomicReference<>();
        engine = new ConfiguredPrimateBootstrap().bind(bus, container, PrimateSpeciesJson.read(Path.of("docs/examples/primate-species.json")),
                new OriginalPrimateSpawnGateAdapter(() -> engine, spawns::get), gate, gate,
                Identifier.parse("primalrealms:textures/entity/capuchin_monkey.png"), Identifier.parse("primalrealms:textures/entity/gorilla.png"), 0.5F, 0.8F);
        // As the common entry point does: births go to the published slot's coordinator, HOLD without one.
        engine.bindBirthExecutor((level, birth, breeding) -> {
            PrimateNaturalCoordinator coordinator = naturalOwner == null ? null : naturalOwner.coordinator(level);
            return coordinator == null ? ControlledPrimateBirth.Outcome.HOLD : coordinator.performBirth(level, birth, breeding);
        });
        PrimateClientBinding binding = container.getCustomExtension(PrimateClientBinding.class).orElseThrow();
        new PrimateClientRegistration(binding.engine(), binding.capuchinTexture(), binding.gorillaTexture(), binding.capuchinShadow(), binding.gorillaShadow())
                .bindToModBus(bus);
        for (Event event : List.of(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE), new EntityAttributeCreationEvent(),
                new RegisterSpawnPlacementsEvent(), new EntityRenderersEvent.RegisterRenderers())) bus.post(event);
        Path world = Files.createDirectories(dir.toRealPath().resolve("saves/world/primalrealms")).getParent();
        for (String name : List.of("dimension-modes.json", "habitat-operator.json", "primate-population.json", "primate-interactions.json"))
            Files.copy(Path.of("docs/examples", name), world.resolve("primalrealms").resolve(name));
        for (String dimension : List.of("primalrealms/hub", "minecraft/the_nether")) Files.createDirectories(world.resolve("dimensions").resolve(dimension));
        game = Game.start(dir, world);
        server = game.server();
        server.thread().run(() -> {
            try {
                HabitatStartupSlot slot = new HabitatStartupSlot(server);
                slot.offer(server, HabitatOperatorBundle.read(world, engine, Optional.empty()).orElseThrow());
                HabitatStartupSlot.Installation installation = slot.freeze(server).orElseThrow();
                catalog = CatalogReloadBindings.install(server, installation.affinities());
                runtime = new HabitatRuntime(server, catalog, installation.inputs());
                ServerStartedEvent started = new ServerStartedEvent(server);
                CatalogReloadBindings.started(started);
                HabitatRuntime.Update update = runtime.startedDocument(started, installation.mode(), installation.habitat().bind(catalog.catalog().capture()));
                assertTrue(update.accepted(), update.reason());
            } catch (java.io.IOException failure) {
                throw new java.io.UncheckedIOException(failure);
            }
            spawns.set(new OriginalPrimateSpawnGateAdapter.Context(server, runtime, catalog.catalog()));
        });
    }

    static PrimateNaturalLifetimeSlot start(PrimateEngine primates, Map<String, String> mods) throws Exception {
        PrimateNaturalLifetimeSlot slot = new PrimateNaturalLifetimeSlot(server, server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).toRealPath().resolve("primalrealms"));
        server.thread().run(() -> slot.start(primates, runtime, catalog.catalog(), clock::get, primates == null ? null : gate, () -> mods, packs::get));
        return slot;
    }

    static String run(String line) {
        game.console(line);
        return String.join("\n", Console.drain());
    }

    static String spawned(String line) {
        String shown = run(line);
        assertTrue(shown.contains(" added "), shown);
        return shown.substring(shown.lastIndexOf(' ') + 1);
    }

    @Test
    void habitatCapsAndGroupLimitsDecideNaturalAddsAndBirths() throws Exception {
        PrimateNaturalLifetimeSlot slot = naturalOwner = start(engine, MODS);
        interactions.set(new PrimateInteractionGateAdapter.Context(server, engine, runtime, catalog.catalog(), slot.authority()));
        run("join alex");
        assertEquals("[renderer] primalrealms:gorilla Renderer shadow 0.8 texture primalrealms:textures/entity/gorilla.png", run("renderer primalrealms:gorilla"));
        assertTrue(run("spawn primalrealms:gorilla 10 -60 10").contains("refused"), "plains hold no friendly habitat");
        String first = spawned("spawn primalrealms:gorilla -10 -60 10"), second = spawned("spawn primalrealms:gorilla -12 -60 10");
        run("spawn primalrealms:gorilla 0 -60 0 command minecraft:the_nether");
        assertTrue(run("entities minecraft:the_nether").endsWith("health 60.0/60.0"));
        assertTrue(run("interact " + first + " minecraft:melon_slice").endsWith("SUCCESS"));
        run("interact " + second + " minecraft:melon_slice");
        assertTrue(run("breed " + first + " " + second).startsWith("[breed] born "));
        assertTrue(run("spawn primalrealms:gorilla -14 -60 10").contains("refused"), "group of three");
        String capuchin = spawned("spawn primalrealms:capuchin_monkey -14 -60 10");
        assertTrue(run("spawn primalrealms:capuchin_monkey -20 -60 10").contains("refused"), "four in the region");
        String third = spawned("spawn primalrealms:capuchin_monkey -600 -60 10"), fourth = spawned("spawn primalrealms:capuchin_monkey -602 -60 10");
        assertTrue(run("spawn primalrealms:capuchin_monkey -900 -60 600").contains("refused"), "seven in the dimension");
        run("interact " + third + " minecraft:sweet_berries");
        run("interact " + fourth + " minecraft:sweet_berries");
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertTrue(run("entities").contains(third + " at -600, -60, 10 health 12.0/12.0 in love"), "held in the cooldown");
        clock.set(1200);
        assertEquals("[breed] no baby", run("breed " + third + " " + fourth));
        assertFalse(run("entities").contains("in love"), "denied over the dimension cap");
        packs.set(Set.of("vanilla", "claims"));
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("FAIL"), "stale rights");
        packs.set(Set.of("vanilla"));
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("SUCCESS"));
        slot.close();
        assertTrue(run("interact " + capuchin + " minecraft:sweet_berries").endsWith("FAIL"), "closed slot");
    }

    @Test
    void theRightsSnapshotGoesStaleWithTheLivePacksAndTheSlot() throws Exception {
        PrimateNaturalLifetimeSlot slot = start(null, MODS);
        PrimateRightsAuthority authority = slot.authority();
        PrimateRightsAuthority.Snapshot snapshot = authority.snapshot();
        assertTrue(authority.current(snapshot));
        packs.set(Set.of("vanilla", "claims"));
        assertNull(authority.snapshot());
        assertFalse(authority.current(snapshot));
        packs.set(Set.of("vanilla"));
        assertTrue(authority.current(snapshot));
        slot.close();
        assertNull(slot.authority());
        assertFalse(authority.current(snapshot));
        assertThrows(IllegalStateException.class, () -> start(null, Map.of("primalrealms", "0.2.0")));
    }
}
