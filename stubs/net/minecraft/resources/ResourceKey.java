// Stand-in for Minecraft's ResourceKey: a registry name plus an entry name, interned.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/**
 * Keeps only interning, the two names and creation; unlike Minecraft's class it has no codec and
 * no registry check such as isFor.
 */
public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();
    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> of(Identifier registryName, Identifier identifier) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registryName + " / " + identifier, ignored -> new ResourceKey<>(registryName, identifier));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return of(registry.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return of(Identifier.withDefaultNamespace("root"), name);
    }

    public Identifier identifier() { return identifier; }
    public Identifier registry() { return registryName; }


    @Override public String toString() { return "ResourceKey[" + registryName + " / " + identifier + "]"; }
}
