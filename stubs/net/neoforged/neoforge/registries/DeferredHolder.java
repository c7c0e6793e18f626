// Stand-in for NeoForge's DeferredHolder: names an entry now and finds its value once registered.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) { this.key = Objects.requireNonNull(key); }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        Registry<R> registry = BuiltInRegistries.find(ResourceKey.createRegistryKey(key.registry()));
        R value = registry == null ? null : registry.getValue(key.identifier());
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) value;
    }

    @Override public R value() { return get(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public Identifier getId() { return key.identifier(); }

    /**
     * Equal only to another DeferredHolder with the same key, unlike NeoForge's, which equals any
     * reference Holder of that key.
     */
    @Override public boolean equals(Object other) { return other instanceof DeferredHolder<?, ?> holder && holder.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
