// Stand-in (part of the launcher that stands in for the game and FML): one named thread that runs
// queued tasks in order, as the game's server thread and client thread do.
package standin;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

public final class MainThread implements Executor {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread;
    private volatile boolean running = true;

    public MainThread(String name) {
        thread = new Thread(this::loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException stop) {
                return;
            } catch (RuntimeException | Error failure) {
                org.slf4j.LoggerFactory.getLogger(thread.getName()).error("Task failed on {}", thread.getName(), failure);
            }
        }
    }

    public Thread thread() { return thread; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    @Override public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Queues a task and waits for its result; failures come back to the caller. */
    public <T> T call(Supplier<T> task) {
        if (isSameThread()) return task.get();
        if (!running) throw new IllegalStateException(thread.getName() + " has stopped");
        CompletableFuture<T> result = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable failure) {
                result.completeExceptionally(failure);
            }
        });
        try {
            return result.join();
        } catch (java.util.concurrent.CompletionException failure) {
            if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
            if (failure.getCause() instanceof Error error) throw error;
            throw failure;
        }
    }

    public void run(Runnable task) { call(() -> { task.run(); return null; }); }

    /** True when tasks are waiting. */
    public boolean busy() { return !tasks.isEmpty(); }

    public void stop() {
        running = false;
        thread.interrupt();
    }
}
