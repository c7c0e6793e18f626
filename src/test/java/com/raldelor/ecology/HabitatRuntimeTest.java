package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class HabitatRuntimeTest {
    static MinecraftHabitatQuery.Position at(String dimension, int x) {
        return new MinecraftHabitatQuery.Position(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)), new BlockPos(x, -60, 0));
    }

    @Test
    void publishesAStampAnswersModesAndHoldsOnCatalogDrift(@TempDir Path game) throws Exception {
        Path world = Files.createDirectories(game.resolve("saves/world"));
        Files.createDirectories(world.resolve("dimensions/primalrealms/hub"));
        Files.createDirectories(world.resolve("dimensions/minecraft/the_nether"));
        for (String name : List.of("dimension-modes.json", "habitat-operator.json")) {
            Files.copy(Path.of("docs/examples", name), Files.createDirectories(world.resolve("primalrealms")).resolve(name));
        }
        Game started = Game.start(game, world);
        MinecraftServer server = started.server();
        ServerPlayer alex = started.join("alex");
        server.thread().run(() -> {
            try {
                HabitatStartupSlot slot = new HabitatStartupSlot(server);
                slot.offer(server, HabitatOperatorBundle.read(server.getWorldPath(LevelResource.ROOT).toRealPath(), null, Optional.empty()).orElseThrow());
                HabitatStartupSlot.Installation installation = slot.freeze(server).orElseThrow();
                CatalogReloadBindings.Binding binding = CatalogReloadBindings.install(server, installation.affinities());
                HabitatRuntime runtime = new HabitatRuntime(server, binding, installation.inputs());
                ServerStartedEvent event = new ServerStartedEvent(server);
                CatalogReloadBindings.started(event);
                HabitatRuntime.Update update = runtime.startedDocument(event, installation.mode(),
                        installation.habitat().bind(binding.catalog().capture()));
                assertTrue(update.accepted(), update.reason());
                assertEquals(Optional.of(new HabitatRuntime.Stamp(1, 1, 1, 0)), runtime.currentStamp());
                assertTrue(runtime.positionsHaveMode(List.of(at("minecraft:overworld", -5), at("primalrealms:hub", 0)), EcologyPolicy.Mode.PVE));
                assertFalse(runtime.positionsHaveMode(List.of(at("minecraft:overworld", -5), at("minecraft:the_nether", 0)), EcologyPolicy.Mode.PVE));
                assertTrue(runtime.positionsHaveMode(List.of(at("minecraft:the_nether", 0)), EcologyPolicy.Mode.PVP));
                assertEquals("Primal Realms | PvE realm | biome minecraft:plains | quiet",
                        HabitatTravelPlayerQuery.inspect(server, runtime, alex).message());
                alex.setPos(-4.5, -60, 0.5);
                assertEquals("Primal Realms | PvE realm | biome minecraft:jungle | friendly: primalrealms:capuchin_monkey, primalrealms:gorilla",
                        HabitatTravelPlayerQuery.inspect(server, runtime, alex).message());

                // The same revisions again are refused and hold the runtime; newer ones publish epoch 2.
                assertFalse(runtime.reloadDocument(installation.mode(), installation.habitat().bind(binding.catalog().capture())).accepted());
                assertEquals(Optional.empty(), runtime.currentStamp());
                HabitatJson.Document second = new HabitatJson.OperatorDocument(2, installation.habitat().proposedRules())
                        .bind(binding.catalog().capture());
                assertTrue(runtime.reloadDocument(new DimensionModeConfig.Config(2, "world", installation.mode().entries()), second).accepted());

                // A tag reload that leaves the tracked tags alone changes nothing; one that changes them holds.
                CatalogReloadBindings.tagsReloaded(new TagsUpdatedEvent.ServerDataLoad());
                assertEquals(Optional.of(new HabitatRuntime.Stamp(2, 2, 2, 0)), runtime.currentStamp());
                Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
                biomes.bindTags(Map.of(TagKey.create(Registries.BIOME, Identifier.parse("minecraft:is_jungle")),
                        List.<Holder<Biome>>of(biomes.get(Biomes.JUNGLE).orElseThrow())));
                CatalogReloadBindings.tagsReloaded(new TagsUpdatedEvent.ServerDataLoad());
                assertFalse(runtime.positionsHaveMode(List.of(at("minecraft:overworld", -5)), EcologyPolicy.Mode.PVE));
                assertEquals(Optional.empty(), runtime.currentStamp());
                assertEquals(HabitatTravelView.State.HOLD, HabitatTravelPlayerQuery.inspect(server, runtime, alex).state());
                CatalogReloadBindings.abort(server);
            } catch (java.io.IOException failure) {
                throw new java.io.UncheckedIOException(failure);
            }
        });
        started.stop();
    }
}
