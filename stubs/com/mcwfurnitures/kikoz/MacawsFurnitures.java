// Stand-in for Macaw's Furniture's mod class, constructed when the mod is installed (<game>/mods): three seat entity
// types and a client setup handler that registers their renderers, one EntityRenderers.register call each
// (MacawsRendererSetupMixin defers them to enqueued work).
package com.mcwfurnitures.kikoz;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("mcwfurnitures")
public final class MacawsFurnitures {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "mcwfurnitures");
    private static final DeferredHolder<EntityType<?>, EntityType<Mob>> CHAIR = seat("chair_seat"), STOOL = seat("stool_seat"), BENCH = seat("bench_seat");

    public MacawsFurnitures(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(FMLClientSetupEvent.class, this::onClientSetup);
    }

    private static DeferredHolder<EntityType<?>, EntityType<Mob>> seat(String name) {
        return ENTITIES.register(name, id -> EntityType.Builder.of(Mob::new, MobCategory.MISC).build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        EntityRenderers.register(CHAIR.get(), NoopRenderer::new);
        EntityRenderers.register(STOOL.get(), NoopRenderer::new);
        EntityRenderers.register(BENCH.get(), NoopRenderer::new);
    }
}
