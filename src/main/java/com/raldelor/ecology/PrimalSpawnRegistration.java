/*
 * Keeps a deferred register for biome modifier serializers in the primalrealms namespace with one
 * entry bound to the modifier's codec. register must be given the mod event bus for that entry to
 * be created.
 */
package com.raldelor.ecology;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Registers the bounded spawn biome modifier's serializer as primalrealms:bounded_spawns. */
public final class PrimalSpawnRegistration {
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primalrealms");
    /**
     * The modifier's codec() reads this holder, so it can be used once the register has run on the
     * mod bus.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<PrimalSpawnBiomeModifier>> BOUNDED =
            SERIALIZERS.register("bounded_spawns", () -> PrimalSpawnBiomeModifier.CODEC);

    private PrimalSpawnRegistration() {}

    public static void register(IEventBus modBus) { SERIALIZERS.register(modBus); }
}
