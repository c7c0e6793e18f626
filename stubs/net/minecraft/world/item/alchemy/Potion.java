// Stand-in for Minecraft's Potion: a registered potion base.
package net.minecraft.world.item.alchemy;

public class Potion {
    public Potion(String name) {}
}
