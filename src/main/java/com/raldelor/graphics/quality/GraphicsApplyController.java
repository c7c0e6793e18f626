/*
 * Applies one graphics preset at a time through a Port, and on failure steps down a recovery
 * chain. It first applies and verifies the preset, then restores and verifies the snapshot taken
 * beforehand, and finally turns shaders off and verifies that. request claims the busy flag and
 * hands start to the client executor, and each later step continues on that executor once the
 * previous reload future completes. The latest Result sits in a volatile field for polling, and
 * each outcome of start ends in finish, which clears busy and completes the caller's future.
 */
package com.raldelor.graphics.quality;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GraphicsApplyController<P, S> {
    public enum State { IDLE, RELOADING, RECOVERING, APPLIED, FAILED }
    /**
     * selected is the preset reported as in effect, or null when unknown; error is the cause
     * behind a FAILED state.
     */
    public record Result<P>(State state, P selected, String message, Throwable error) {}

    /**
     * apply, restore and shadersOff return futures that complete when the reload ends, and each
     * verify method then confirms that the change took effect.
     */
    public interface Port<P, S> {
        default void validate(P preset) throws Exception {}

        S snapshot() throws Exception;

        P selected() throws Exception;

        CompletableFuture<Void> apply(P preset) throws Exception;

        boolean verify(P preset) throws Exception;

        CompletableFuture<Void> restore(S snapshot) throws Exception;

        boolean verifyRestored(S snapshot) throws Exception;

        CompletableFuture<Void> shadersOff() throws Exception;

        boolean verifyOff() throws Exception;
    }

    @FunctionalInterface
    private interface Call<T> {
        T get() throws Exception;
    }

    private final Port<P, S> port;
    private final Executor client;
    private final P off;
    /**
     * True from a successful claim in request until finish or a rejected execute, so overlapping
     * requests are turned away.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile Result<P> result = new Result<>(State.IDLE, null, "Choose a preset", null);

    public GraphicsApplyController(Port<P, S> port, Executor client, P off) {
        this.port = Objects.requireNonNull(port);
        this.client = Objects.requireNonNull(client);
        this.off = off;
    }

    public boolean busy() { return busy.get(); }
    public Result<P> result() { return result; }

    /**
     * A request made while busy completes at once with the current state and preset plus a busy
     * message, leaving result untouched. If the executor rejects the task, busy is released and
     * the future fails with that exception.
     */
    public CompletableFuture<Result<P>> request(P preset) {
        var future = new CompletableFuture<Result<P>>();
        if (!busy.compareAndSet(false, true)) {
            future.complete(new Result<>(result.state(), result.selected(), "Graphics reload in progress", null));
            return future;
        }
        try {
            client.execute(() -> start(preset, future));
        } catch (RuntimeException e) {
            busy.set(false);
            future.completeExceptionally(e);
        }
        return future;
    }

    private void start(P preset, CompletableFuture<Result<P>> future) {
        // Starts as null so that a throwing selected() still reaches finish, which reports FAILED
        // with no selected preset.
        P previous = null;
        S snapshot;
        try {
            previous = port.selected();
            port.validate(preset);
            snapshot = port.snapshot();
        } catch (Exception | LinkageError e) {
            finish(previous, "Preset unavailable; current settings kept", e, future);
            return;
        }
        // An effectively final copy of previous, needed because the lambdas below cannot capture
        // the reassigned variable.
        var selected = previous;
        result = new Result<>(State.RELOADING, previous, "Applying graphics settings...", null);
        // Each whenCompleteAsync runs on the client executor, so verification and the next
        // recovery step happen there and not on the thread that completed the reload.
        stage(() -> port.apply(preset)).whenCompleteAsync((loaded, applyError) -> {
            var applyResult = check(applyError, () -> port.verify(preset));
            if (applyResult == null) {
                finish(preset, "Settings applied", null, future);
                return;
            }
            result = new Result<>(State.RECOVERING, selected, "Restoring previous settings...", applyResult);
            stage(() -> port.restore(snapshot)).whenCompleteAsync((restored, rollbackError) -> {
                var rollbackResult = check(rollbackError, () -> port.verifyRestored(snapshot));
                if (rollbackResult == null) {
                    finish(selected, "Apply failed; previous settings restored", applyResult, future);
                    return;
                }
                // The rollback failure is attached to the apply error, so the final FAILED result
                // carries the first error with the later ones suppressed on it.
                suppress(applyResult, rollbackResult);
                stage(port::shadersOff).whenCompleteAsync((off, offError) -> {
                    var offResult = check(offError, port::verifyOff);
                    if (offResult == null) {
                        // The lambda parameter named off shadows the field, so this.off is needed
                        // for the shaders-off preset.
                        finish(this.off, "Apply failed; shaders are off", applyResult, future);
                        return;
                    }
                    suppress(applyResult, offResult);
                    finish(null, "Recovery failed. Try Shaders Off.", applyResult, future);
                }, client);
            }, client);
        }, client);
    }

    /**
     * Turns a synchronous throw from the port, or a null future, into a failed future, so every
     * step is handled by the same completion callback.
     */
    private static CompletableFuture<Void> stage(Call<CompletableFuture<Void>> action) {
        try {
            return Objects.requireNonNull(action.get(), "Missing reload completion");
        } catch (Exception | LinkageError e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * Returns null for success, and a reload error wins over verification. A verify that returns
     * false becomes an IllegalStateException, so a completed reload that fails verification still
     * sends the flow into recovery.
     */
    private static Throwable check(Throwable loadError, Call<Boolean> verifier) {
        if (loadError != null) return loadError;
        try {
            return verifier.get() ? null
                : new IllegalStateException("Graphics state verification failed");
        } catch (Exception | LinkageError e) {
            return e;
        }
    }

    private static void suppress(Throwable primary, Throwable secondary) {
        // Throwable.addSuppressed rejects self-suppression, which would happen if the port failed
        // two steps with one exception instance.
        if (primary != secondary) primary.addSuppressed(secondary);
    }

    private void finish(
        P selected,
        String message,
        Throwable error,
        CompletableFuture<Result<P>> future
    ) {
        // result is written before busy is released, so a caller that sees busy false reads the
        // final result; the future is completed last.
        result = new Result<>(error == null ? State.APPLIED : State.FAILED, selected, message, error);
        busy.set(false);
        future.complete(result);
    }
}
