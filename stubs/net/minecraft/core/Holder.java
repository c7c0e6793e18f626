// Stand-in for Minecraft's Holder: a registry entry and, once bound, its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(Holder<T> other) { return this == other || unwrapKey().isPresent() && unwrapKey().equals(other.unwrapKey()); }

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override public T value() { return value; }
            @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        };
    }

    /**
     * Always bound here; Minecraft's Reference may be unbound, and value() then throws.
     */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
    }
}
