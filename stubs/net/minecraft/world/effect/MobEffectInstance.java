// Stand-in for Minecraft's MobEffectInstance: an effect on a potion or a mob (none are applied here).
package net.minecraft.world.effect;

public class MobEffectInstance {}
