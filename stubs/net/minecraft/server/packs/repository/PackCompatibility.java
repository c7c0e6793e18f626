// Stand-in for Minecraft's PackCompatibility: every pack here is compatible.
package net.minecraft.server.packs.repository;

public enum PackCompatibility {
    COMPATIBLE;

    public boolean isCompatible() { return true; }
}
