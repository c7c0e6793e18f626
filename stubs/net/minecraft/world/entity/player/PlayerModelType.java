// Stand-in for Minecraft's PlayerModelType: the wide and slim player models.
package net.minecraft.world.entity.player;

public enum PlayerModelType { SLIM, WIDE }
