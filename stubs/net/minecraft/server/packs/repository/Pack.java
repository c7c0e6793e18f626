// Stand-in for Minecraft's Pack: a pack's id and where it sits in the list.
package net.minecraft.server.packs.repository;

public class Pack {
    private final String id;

    public Pack(String id) { this.id = id; }

    public String getId() { return id; }
    /** No pack is pinned to its place here. */
    public boolean isFixedPosition() { return false; }
    public PackCompatibility getCompatibility() { return PackCompatibility.COMPATIBLE; }

    public enum Position { TOP, BOTTOM }
}
