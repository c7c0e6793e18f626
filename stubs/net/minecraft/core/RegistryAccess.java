// Stand-in for Minecraft's RegistryAccess: a server's registries by key (its own, then the built-in ones).
package net.minecraft.core;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {
        /** Launcher only. */
        @SuppressWarnings("unchecked")
        static Frozen of(Registry<?>... own) {
            Map<ResourceKey<?>, Registry<?>> byKey = Stream.of(own).collect(Collectors.toUnmodifiableMap(Registry::key, Function.identity()));
            return new Frozen() {
                @Override public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                    Registry<?> found = byKey.containsKey(key) ? byKey.get(key) : BuiltInRegistries.find((ResourceKey) key);
                    // Throws NoSuchElementException here, where the game's lookupOrThrow throws
                    // IllegalStateException for a missing registry.
                    if (found == null) throw new NoSuchElementException("Missing registry: " + key);
                    return (Registry<E>) found;
                }
            };
        }
    }
}
