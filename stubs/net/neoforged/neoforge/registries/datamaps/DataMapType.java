// Stand-in for NeoForge's DataMapType: a data map's id.
package net.neoforged.neoforge.registries.datamaps;

import net.minecraft.resources.Identifier;

public final class DataMapType<R, T> {
    private final Identifier id;

    /** Launcher only. */
    public DataMapType(Identifier id) { this.id = id; }

    public Identifier id() { return id; }
}
