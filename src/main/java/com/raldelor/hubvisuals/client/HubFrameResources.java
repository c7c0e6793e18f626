/*
 * Publishes whether frame models are ready for the current resource reload as an identity epoch
 * plus a ready flag held in one atomic reference. Preparing each reload publishes a new unready
 * epoch at once; once the reload passes its preparation barrier, a task on the main executor swaps
 * in the ready version of that same epoch. Readers keep an epoch from currentEpoch and ask ready
 * with it, so a value taken before a later reload reads as not ready.
 */
package com.raldelor.hubvisuals.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.resources.VanillaClientListeners;

/**
 * Readiness signal published once the reload listener registered after the vanilla model
 * listener has completed for the current reload.
 */
public final class HubFrameResources implements HubFrameSceneRenderer.ResourceGate {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("primalrealms_hub",
            "frame_models_ready");

    /**
     * Epoch and flag change together in one object, so a reader never sees the flag of one epoch
     * with another epoch.
     */
    private record Signal(Object epoch, boolean ready) {}

    /**
     * Starts unready until the first reload completes.
     */
    private final AtomicReference<Signal> current = new AtomicReference<>(
            new Signal(new Object(), false));

    @Override
    public Object currentEpoch() {
        return current.get().epoch();
    }

    @Override
    public boolean ready(Object epoch) {
        Signal signal = current.get();
        // Identity comparison: a null epoch, or any epoch replaced by a newer reload, is never
        // ready.
        return epoch != null && signal.epoch() == epoch && signal.ready();
    }

    public void register(AddClientReloadListenersEvent event) {
        event.addListener(ID, new PreparableReloadListener() {
            private final StateKey<Signal> key = new StateKey<>();

            @Override
            public void prepareSharedState(SharedState state) {
                // Published immediately, so renderers see not ready for the whole time the reload
                // runs.
                Signal signal = new Signal(new Object(), false);
                state.set(key, signal);
                current.set(signal);
            }

            @Override
            public CompletableFuture<Void> reload(SharedState state, Executor backgroundExecutor,
                                                  PreparationBarrier barrier, Executor mainExecutor) {
                Signal signal = state.get(key);
                // compareAndSet succeeds only while this reload's signal is still current, so an
                // older reload finishing late cannot mark a newer epoch ready.
                return barrier.wait(signal).thenRunAsync(
                        () -> current.compareAndSet(signal, new Signal(signal.epoch(), true)),
                        mainExecutor);
            }
        });
        // Order this listener after the vanilla model listener so readiness follows the model bake.
        event.addDependency(VanillaClientListeners.MODELS, ID);
    }
}
