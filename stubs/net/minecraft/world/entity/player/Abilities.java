// Stand-in for Minecraft's Abilities: what a player may do (nobody flies in the stand-in).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
