// Stand-in for Minecraft's ParticleRenderType: names a particle group.
package net.minecraft.client.particle;

public record ParticleRenderType(String name, String shortName) {}
