// Stand-in for Minecraft's Property: a named block state property and the values its name parses to.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }

    /** The value a block state string names (e.g. "true" in furnace[lit=true]), or empty. */
    public abstract Optional<T> getValue(String value);

    @Override public String toString() { return name; }
}
