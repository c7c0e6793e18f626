// Stand-in for NeoForge's RegisterParticleGroupsEvent: mods add particle groups to the particle engine.
package net.neoforged.neoforge.client.event;

import java.util.function.Function;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleGroupsEvent extends Event implements IModBusEvent {
    private final ParticleEngine engine;

    public RegisterParticleGroupsEvent(ParticleEngine engine) { this.engine = engine; }

    public void register(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) { engine.register(type, factory); }
}
