/*
 * Tests HomeCheckpoint's on-disk publish protocol against Disk, an in-memory Files whose writes
 * fail unless the stored bytes are exactly as expected. read returns the current and predecessor
 * homes, and publish takes a state from read, the new bytes and a guard callback. Publishing a, b
 * and c leaves c current and b as predecessor. read refuses leftover pending files, and a
 * predecessor without a current home. The refused and faulted publishes must leave the disk as it
 * was.
 */
package com.raldelor.hub.pve;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.hub.pve.HomeCheckpoint.*;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class HomeCheckpointTest {
    /** In-memory actor directory whose writes check what they replace. */
    static final class Disk implements HomeCheckpoint.Files {
        /**
         * A TreeMap keeps names sorted, so dump prints the same order every time.
         */
        final TreeMap<String, byte[]> files = new TreeMap<>();

        /**
         * Returns a copy, so changes to the returned map do not touch files.
         */
        public Map<String, byte[]> readAll() { return new TreeMap<>(files); }
        public void writeNew(String name, byte[] bytes) throws IOException {
            // Stores a clone, so later changes to the caller's array cannot alter the stored file;
            // an existing name makes the write fail.
            if (files.putIfAbsent(name, bytes.clone()) != null) throw new IOException("exists " + name);
        }
        /**
         * Works like a compare-and-swap: both files must hold exactly the given bytes, and
         * Arrays.equals treats two nulls as equal, so null stands for an absent file; the source
         * then moves to the target name.
         */
        public void replace(String source, String target, byte[] sourceBytes, byte[] targetBytes) throws IOException {
            if (!Arrays.equals(files.get(source), sourceBytes) || !Arrays.equals(files.get(target), targetBytes))
                throw new IOException("replace " + target);
            files.put(target, files.remove(source));
        }
        public void deleteExact(String name, byte[] bytes) throws IOException {
            if (!Arrays.equals(files.remove(name), bytes)) throw new IOException("delete " + name);
        }
        /**
         * The map has no buffering, so sync, fence and close have nothing to do.
         */
        public void sync() {}
        public void fence() {}
        public void close() {}

        String dump() {
            var out = new TreeMap<String, String>();
            files.forEach((k, v) -> out.put(k, new String(v)));
            return out.toString();
        }
    }

    /**
     * Reads the current state first and passes a guard that never refuses, so the publish succeeds
     * when the disk matches.
     */
    static void publish(Disk disk, String home) throws IOException {
        HomeCheckpoint.publish(disk, HomeCheckpoint.read(disk), home.getBytes(), () -> {});
    }

    @Test
    void publishedHomesRoundTrip() throws IOException {
        var disk = new Disk();
        var empty = HomeCheckpoint.read(disk);
        assertNull(empty.current());
        assertNull(empty.predecessor());
        publish(disk, "a");
        // The first publish has nothing to keep as predecessor.
        assertEquals("{current.home=a}", disk.dump());
        publish(disk, "b");
        publish(disk, "c");
        var state = HomeCheckpoint.read(disk);
        assertEquals("c", new String(state.current()));
        assertEquals("b", new String(state.predecessor()));
        // Only the latest two homes are kept; "a" is gone after the third publish.
        assertEquals("{current.home=c, predecessor.home=b}", disk.dump());
    }

    @Test
    void readRefusesLeftoverFiles() {
        var disk = new Disk();
        disk.files.put("current.home", "a".getBytes());
        disk.files.put("next.pending", "b".getBytes());
        // A pending file next to current.home makes read throw ActorFault, and read leaves both
        // files as they were.
        assertThrows(ActorFault.class, () -> HomeCheckpoint.read(disk));
        assertEquals("{current.home=a, next.pending=b}", disk.dump());
        disk.files.clear();
        disk.files.put("predecessor.home", "a".getBytes());
        // A predecessor with no current home is also refused.
        assertThrows(ActorFault.class, () -> HomeCheckpoint.read(disk));
    }

    @Test
    void publishRefusalsLeaveDiskAsItWas() throws IOException {
        var disk = new Disk();
        publish(disk, "a");
        var state = HomeCheckpoint.read(disk);
        // A 4097-byte home is refused before anything is written.
        assertThrows(Refused.class, () -> HomeCheckpoint.publish(disk, state, new byte[4097], () -> {}));
        // A state of (null, null) no longer matches the disk, which holds "a", so publish raises
        // ActorFault.
        assertThrows(ActorFault.class, () -> HomeCheckpoint.publish(disk, new State(null, null), "b".getBytes(), () -> {}));
        // A PermissionDenied from the guard comes back as Refused.
        assertThrows(Refused.class, () -> HomeCheckpoint.publish(disk, state, "b".getBytes(), () -> {
            throw new PermissionDenied("no");
        }));
        // Denied on the second check: the staged pending and intent files are removed again.
        int[] calls = {0};
        assertThrows(Refused.class, () -> HomeCheckpoint.publish(disk, state, "b".getBytes(), () -> {
            if (++calls[0] == 2) throw new PermissionDenied("moved");
        }));
        assertEquals(2, calls[0]);
        // A PermissionDenied whose cause is a GlobalFault surfaces as GlobalFault rather than
        // Refused.
        var global = new PermissionDenied("lock");
        global.initCause(new GlobalFault("root", null));
        assertThrows(GlobalFault.class, () -> HomeCheckpoint.publish(disk, state, "b".getBytes(), () -> {
            throw global;
        }));
        // After every refusal above, the disk holds only the first home.
        assertEquals("{current.home=a}", disk.dump());

        // a and b point at each other through cause and suppressed, so has must stop on this cycle
        // and return false.
        var a = new IOException("a");
        var b = new IOException("b", a);
        a.addSuppressed(b);
        assertFalse(HomeCheckpoint.has(a, GlobalFault.class));
    }
}
