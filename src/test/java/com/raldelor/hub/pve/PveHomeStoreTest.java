/*
 * Exercises PveHomeStore over real files in a temporary directory. Each store is built by the
 * helper around a PveHomeFiles whose fence throws while fenceFails is set. The tests separate
 * three reaches of failure. Refusals change nothing. A record written under another binding, or
 * with a flipped bit, holds only its actor. A failed fence, or use from a second thread, holds
 * every actor.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.HomeCheckpoint.*;
import com.raldelor.hub.pve.PveTravel.*;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.util.Optional;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PveHomeStoreTest {
    static final String OVERWORLD = "minecraft:overworld";
    final UUID actor = UUID.randomUUID(), other = UUID.randomUUID();
    boolean fenceFails;

    @SuppressWarnings("unchecked")
    PveHomeStore store(Path root, String binding) throws IOException {
        var handle = (SecureDirectoryStream<Path>) Files.newDirectoryStream(root.toRealPath());
        return new PveHomeStore(new PveHomeFiles(root.toRealPath(), handle, () -> {
            if (fenceFails) throw new IOException("world lock lost");
        }, directory -> {}), binding);
    }

    @Test
    void savesOwnsAndRemovesHomes(@TempDir Path root) throws IOException {
        var store = store(root, "world");
        assertEquals(Optional.empty(), store.owned(actor));
        var home = new Point(OVERWORLD, 10, 64, -5);
        store.save(actor, home, () -> {});
        Base base = store.owned(actor).orElseThrow();
        assertEquals(home, base.landing());
        store.save(actor, home, () -> {});
        // Saving the same point again keeps the stamp, so the earlier Base still equals the
        // current one. Saving a different point gives a new stamp and makes the old stamp stale
        // for remove.
        assertEquals(base, store.owned(actor).orElseThrow());
        store.save(actor, new Point(OVERWORLD, 11, 64, -5), () -> {});
        assertThrows(Refused.class, () -> store.remove(actor, base.stamp(), () -> {}));
        store.remove(actor, store.owned(actor).orElseThrow().stamp(), () -> {});
        assertEquals(Optional.empty(), store.owned(actor));
        assertThrows(Refused.class, () -> store.remove(actor, base.stamp(), () -> {}));
        // Refusals change nothing and hold no one.
        assertThrows(Refused.class, () -> store.save(actor, new Point("minecraft:the_nether", 0, 64, 0), () -> {}));
        assertThrows(Refused.class, () -> store.save(actor, home, () -> { throw new PermissionDenied("moved"); }));
        assertFalse(store.quarantined(actor));
        assertEquals(Optional.empty(), store.owned(actor));
        // Removal leaves a predecessor.home file behind in the actor's directory.
        assertTrue(Files.isRegularFile(root.resolve(actor + "/predecessor.home")));
    }

    @Test
    void foreignOrDamagedRecordsHoldOnlyTheirActor(@TempDir Path root) throws IOException {
        store(root, "world").save(actor, new Point(OVERWORLD, 1, 64, 1), () -> {});
        var moved = store(root, "copied-world");
        assertThrows(IllegalStateException.class, () -> moved.owned(actor));
        assertTrue(moved.quarantined(actor));
        assertThrows(IOException.class, () -> moved.save(actor, new Point(OVERWORLD, 2, 64, 2), () -> {}));
        // Another actor still saves on the same store, so the quarantine applies per actor.
        moved.save(other, new Point(OVERWORLD, 2, 64, 2), () -> {});

        Path record = root.resolve(actor + "/current.home");
        byte[] bytes = Files.readAllBytes(record);
        // Flipping a single bit of the stored record is enough for the store to refuse to read it.
        bytes[20] ^= 1;
        Files.write(record, bytes);
        var store = store(root, "world");
        assertThrows(IllegalStateException.class, () -> store.owned(actor));
        assertFalse(store.globalHeld());
    }

    @Test
    void aFailedFenceOrAnotherThreadHoldsEveryone(@TempDir Path root) throws Exception {
        var store = store(root, "world");
        fenceFails = true;
        assertThrows(IllegalStateException.class, () -> store.owned(actor));
        // Clearing the flag does not lift the hold: after one fence failure, even a different
        // actor is refused.
        fenceFails = false;
        assertThrows(IllegalStateException.class, () -> store.owned(other));
        assertTrue(store.globalHeld());

        var fresh = store(root, "world");
        var away = new Thread(() -> assertThrows(IllegalStateException.class, () -> fresh.owned(actor)));
        away.start();
        away.join();
        // Once the store has been touched from another thread, the thread that created it is
        // refused too.
        assertThrows(IllegalStateException.class, () -> fresh.owned(actor));
    }
}
