/*
 * Drives GraphicsApplyController through a scripted Port whose log records the order of calls and
 * whose fields choose each step's outcome. Runnable::run runs the controller's tasks inline, so a
 * request completes as soon as every future the port hands back is done. The first test holds
 * apply open to show that only one request runs at a time. The second walks down the fallback
 * chain: a refused preset, a failed verify followed by a restore, a failed restore followed by
 * shaders off, and finally a failed shaders-off.
 */
package com.raldelor.graphics.quality;

import static com.raldelor.graphics.quality.GraphicsApplyController.State.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.jupiter.api.Test;

class GraphicsApplyControllerTest {
    /**
     * verified, restored and off decide whether verify, verifyRestored and shadersOff succeed;
     * applied is the future apply returns and can be swapped per request.
     */
    static final class Port implements GraphicsApplyController.Port<String, String> {
        final List<String> log = new ArrayList<>();
        CompletableFuture<Void> applied = CompletableFuture.completedFuture(null);
        boolean verified = true, restored = true, off = true;

        /**
         * validate throws for "bad" before anything is logged, so a refused preset leaves the log
         * empty.
         */
        public void validate(String preset) throws Exception { if (preset.equals("bad")) throw new IOException("bad"); }
        public String snapshot() { log.add("snapshot"); return "snap"; }
        public String selected() { return "old"; }
        public CompletableFuture<Void> apply(String preset) { log.add("apply " + preset); return applied; }
        public boolean verify(String preset) { log.add("verify"); return verified; }
        public CompletableFuture<Void> restore(String snapshot) { log.add("restore " + snapshot); return CompletableFuture.completedFuture(null); }
        public boolean verifyRestored(String snapshot) { log.add("verifyRestored"); return restored; }
        public CompletableFuture<Void> shadersOff() {
            log.add("off");
            return off ? CompletableFuture.completedFuture(null) : CompletableFuture.failedFuture(new IOException("off"));
        }
        public boolean verifyOff() { log.add("verifyOff"); return true; }
    }

    @Test
    void appliesAndRefusesConcurrentRequest() {
        var port = new Port();
        port.applied = new CompletableFuture<>();
        var controller = new GraphicsApplyController<>(port, Runnable::run, "OFF");
        var first = controller.request("high");
        assertTrue(controller.busy());
        // The second request is not queued; it completes at once with RELOADING and the
        // in-progress message.
        var second = controller.request("light").join();
        assertEquals(RELOADING, second.state());
        assertEquals("Graphics reload in progress", second.message());
        port.applied.complete(null);
        var result = first.join();
        assertEquals(APPLIED, result.state());
        assertEquals("high", result.selected());
        // No "apply light" entry appears, so the refused request never reached the port.
        assertEquals(List.of("snapshot", "apply high", "verify"), port.log);
        assertFalse(controller.busy());
    }

    @Test
    void failureRestoresThenTurnsShadersOff() {
        var port = new Port();
        var controller = new GraphicsApplyController<>(port, Runnable::run, "OFF");
        var r = controller.request("bad").join();
        assertEquals("Preset unavailable; current settings kept", r.message());
        assertEquals(List.of(), port.log);

        // verify now fails, so the controller must restore the snapshot and report the old
        // selection.
        port.verified = false;
        r = controller.request("high").join();
        assertEquals(FAILED, r.state());
        assertEquals("old", r.selected());
        assertEquals(List.of("snapshot", "apply high", "verify", "restore snap", "verifyRestored"), port.log);

        port.log.clear();
        // With apply returning null the log shows no verify step; the controller goes straight to
        // restoring the snapshot.
        port.applied = null;
        port.restored = false;
        r = controller.request("high").join();
        // The restore is not verified, so shaders are turned off and the selection becomes "OFF",
        // the value passed to the constructor.
        assertEquals("OFF", r.selected());
        assertEquals("Apply failed; shaders are off", r.message());
        assertEquals(List.of("snapshot", "apply high", "restore snap", "verifyRestored", "off", "verifyOff"), port.log);
        assertEquals(1, r.error().getSuppressed().length);

        port.off = false;
        r = controller.request("high").join();
        assertEquals(FAILED, r.state());
        // With every recovery step failed, no selection is known, so selected is null.
        assertNull(r.selected());
        assertEquals("Recovery failed. Try Shaders Off.", r.message());
        assertEquals(2, r.error().getSuppressed().length);
        assertFalse(controller.busy());
    }
}
