// Stand-in for Starcatcher's mod class, constructed when Starcatcher is installed (<game>/mods): five entity types, whose
// renderers SCClientEvents registers at client setup.
package com.wdiscute.starcatcher;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("starcatcher")
public final class Starcatcher {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "starcatcher");
    public static final DeferredHolder<EntityType<?>, EntityType<Mob>> BOBBER = entity("bobber"), FISH = entity("fish"), BOTTLE = entity("bottle"),
            CHEST = entity("chest"), NET = entity("net");

    public Starcatcher(IEventBus bus) { ENTITIES.register(bus); }

    private static DeferredHolder<EntityType<?>, EntityType<Mob>> entity(String name) {
        return ENTITIES.register(name, id -> EntityType.Builder.of(Mob::new, MobCategory.MISC).build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }
}
