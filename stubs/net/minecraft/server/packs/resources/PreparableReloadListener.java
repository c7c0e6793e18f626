// Stand-in for Minecraft's PreparableReloadListener: a part of a resource reload. Every listener first prepares the
// reload's shared state, then reloads; the barrier is where preparation ends (the stand-in prepares all at once).
package net.minecraft.server.packs.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    default void prepareSharedState(SharedState state) {}

    CompletableFuture<Void> reload(SharedState state, Executor backgroundExecutor, PreparationBarrier barrier, Executor mainExecutor);

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }

    final class StateKey<T> {}

    final class SharedState {
        private final ResourceManager resourceManager;
        private final Map<StateKey<?>, Object> values = new HashMap<>();

        public SharedState(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

        public ResourceManager resourceManager() { return resourceManager; }
        public <T> void set(StateKey<T> key, T value) { values.put(key, value); }

        @SuppressWarnings("unchecked")
        public <T> T get(StateKey<T> key) { return (T) values.get(key); }
    }
}
