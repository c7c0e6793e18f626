// Stand-in for Minecraft's registries: one ordered map of id to value per registry, frozen after mod registration,
// with the tags bound to it.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A class here, where Minecraft's Registry is an interface with MappedRegistry as its main
 * implementation.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;
    private volatile Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        if (frozen) throw new IllegalStateException("Registry " + key.identifier() + " is frozen, cannot add " + id);
        if (byId.containsKey(id) || byValue.containsKey(value))
            throw new IllegalStateException("Duplicate entry " + id + " in " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public static <T> T register(Registry<T> registry, Identifier id, T value) {
        registry.register(id, value);
        return value;
    }

    /**
     * Only sets the flag; Minecraft's freeze also checks for unbound entries and can throw.
     */
    public void freeze() { frozen = true; }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    public T getValue(Identifier id) { Holder.Reference<T> holder = byId.get(id); return holder == null ? null : holder.value(); }
    public Optional<T> getOptional(Identifier id) { return get(id).map(Holder.Reference::value); }
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) { return get(id.identifier()); }
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }
    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }
    public Stream<HolderSet.Named<T>> getTags() { return tags.values().stream(); }

    /** Launcher only: replaces the bound tags, as a data load does. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> bound) {
        Map<TagKey<T>, HolderSet.Named<T>> named = new LinkedHashMap<>();
        bound.forEach((tag, holders) -> named.put(tag, new HolderSet.Named<>(tag, holders)));
        tags = named;
    }
    @Override public Iterator<T> iterator() { return stream().iterator(); }
}
