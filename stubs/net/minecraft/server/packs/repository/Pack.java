// Stand-in for Minecraft's Pack: where a pack sits in the list.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position { TOP, BOTTOM }
}
