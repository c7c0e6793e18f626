/*
 * Builds the primate engine and registers one entity type per Species value under the container's
 * mod id. It stores each deferred supplier in engine.types. The attribute and spawn-placement
 * listeners later resolve the types through engine.type, so the types must be stored before those
 * events fire. The bound engine is then shared with the client through an extension point.
 */
package com.raldelor.primate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one creature entity type per configured species, named by the species, sized and given
 * base attributes from the config, with the spawn gate as its spawn rule, and hands the client its
 * binding through the container.
 */
public final class ConfiguredPrimateBootstrap {
    public PrimateEngine bind(IEventBus modBus, ModContainer container, PrimateSpeciesConfig config, PrimateEngine.SpawnGate spawns,
            PrimateEngine.InteractionGate interactions, PrimateEngine.BirthGate births, Identifier capuchinTexture, Identifier gorillaTexture,
            float capuchinShadow, float gorillaShadow) {
        // The engine holds the interaction and birth gates from the start. Its birth executor and
        // natural-add source are bound later, and until then births answer HOLD.
        PrimateEngine engine = new PrimateEngine(config, interactions, births);
        DeferredRegister<EntityType<?>> types = DeferredRegister.create(Registries.ENTITY_TYPE, container.getModId());
        for (PrimateEngine.Species species : PrimateEngine.Species.values()) {
            // Width and height for the hitbox come from this species' config entry.
            PrimateSpeciesConfig.Species settings = config.species().get(species);
            // The registry path is species.id(), for example capuchin_monkey. The factory captures
            // the engine and the species, so every spawned entity knows both.
            engine.types.put(species, types.register(species.id(), id -> EntityType.Builder.<PrimateEntity>of(
                            (type, level) -> new PrimateEntity(type, level, engine, species), MobCategory.CREATURE)
                    .sized(settings.width(), settings.height()).build(ResourceKey.create(Registries.ENTITY_TYPE, id))));
        }
        // Attaching the register to the mod bus is what makes the entries register. Without it,
        // the suppliers in engine.types would never resolve.
        types.register(modBus);
        // Each species starts from the base animal attributes, with max health and movement speed
        // overridden from its config.
        modBus.addListener(EntityAttributeCreationEvent.class, event -> {
            for (PrimateEngine.Species species : PrimateEngine.Species.values()) event.put(engine.type(species), Animal.createAnimalAttributes()
                    .add(Attributes.MAX_HEALTH, engine.settings(species).maxHealth())
                    .add(Attributes.MOVEMENT_SPEED, engine.settings(species).movementSpeed()).build());
        });
        // REPLACE overrides any earlier placement for these types. The predicate drops the random
        // source and hands the type, level, reason and position to the spawn gate.
        modBus.addListener(RegisterSpawnPlacementsEvent.class, event -> {
            for (PrimateEngine.Species species : PrimateEngine.Species.values()) event.register(engine.type(species), SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, level, reason, pos, random) -> spawns.permits(type, level, reason, pos),
                    RegisterSpawnPlacementsEvent.Operation.REPLACE);
        });
        // The client looks up the engine, the textures and the shadow sizes under the
        // PrimateClientBinding class key.
        container.registerExtensionPoint(PrimateClientBinding.class,
                new PrimateClientBinding(engine, capuchinTexture, gorillaTexture, capuchinShadow, gorillaShadow));
        // Callers still have to bind the birth executor and natural adds on the returned engine.
        return engine;
    }
}
