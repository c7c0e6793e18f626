// Stand-in for Minecraft's DefaultedRegistry: a registry whose unknown ids and values answer its default entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedRegistry<T> extends Registry<T> {
    private final Identifier defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override public T getValue(Identifier id) { return super.getValue(id != null && containsKey(id) ? id : defaultKey); }

    @Override public Identifier getKey(T value) {
        Identifier key = super.getKey(value);
        return key == null ? defaultKey : key;
    }
}
