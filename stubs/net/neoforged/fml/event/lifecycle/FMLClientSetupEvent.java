// Stand-in for FML's FMLClientSetupEvent: a mod bus's client setup, which the launcher posts once the mods are loaded; the
// work its handlers enqueue runs after them all, in order, as FML runs it on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new ArrayList<>();
    private final List<CompletableFuture<Void>> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = CompletableFuture.runAsync(task, queued::add);
        work.add(done);
        return done;
    }

    /** Launcher only: runs the enqueued work after the handlers; a failure fails the setup. */
    public void runWork() {
        queued.forEach(Runnable::run);
        work.forEach(CompletableFuture::join);
    }
}
