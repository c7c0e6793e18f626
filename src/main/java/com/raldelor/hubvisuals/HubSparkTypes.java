/*
 * Registers one particle type on the mod bus through a deferred register.
 */
package com.raldelor.hubvisuals;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class HubSparkTypes {
  public static final String MOD_ID = HubFramesMod.MOD_ID;
  public static final DeferredRegister<ParticleType<?>> TYPES =
    DeferredRegister.create(Registries.PARTICLE_TYPE, MOD_ID);
  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GATE_SPARK =
    TYPES.register("hub_gate_spark", () -> new SimpleParticleType(false));

  /**
   * Must run during mod construction, as HubFramesMod does, or GATE_SPARK stays unbound.
   */
  public static void attachCommon(IEventBus bus) { TYPES.register(bus); }
  private HubSparkTypes() {}
}
