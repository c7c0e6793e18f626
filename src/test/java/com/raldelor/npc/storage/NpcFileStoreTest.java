/*
 * Opens an NpcFileStore over a real ledger directory through open, which fixes the directory sync
 * to JDK_DIRECTORY_SYNC and takes a fault hook that receives each named step. The tests check that
 * a second open fails while a store holds the ledger, that closing or an outside write to the
 * checkpoint makes healthy false, and that a creation failing at its rename step leaves no
 * checkpoint.
 */
package com.raldelor.npc.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpcFileStoreTest {
    static NpcFileStore open(Path ledger, boolean created, NpcFileStore.FaultHook faults) throws IOException {
        return new NpcFileStore(ledger, created, NpcFileStore.JDK_DIRECTORY_SYNC, faults);
    }

    @Test
    void aNewLedgerStaysHealthyUntilClosedTamperedOrHeldTwice(@TempDir Path dir) throws IOException {
        Path ledger = Files.createDirectory(dir.toRealPath().resolve("npc-ledger"));
        NpcFileStore store = open(ledger, true, NpcFileStore.NO_FAULT);
        assertTrue(store.healthy());
        assertThrows(IOException.class, () -> open(ledger, false, NpcFileStore.NO_FAULT));
        store.close();
        assertFalse(store.healthy());
        try (NpcFileStore reopened = open(ledger, false, NpcFileStore.NO_FAULT)) {
            assertTrue(reopened.healthy());
            // Writing the checkpoint from outside the store counts as tampering: healthy turns
            // false.
            Files.writeString(ledger.resolve(NpcFileStore.CHECKPOINT), "records 1\n");
            assertFalse(reopened.healthy());
        }
        // Even after the tampered store has closed, the ledger cannot be opened again.
        assertThrows(IOException.class, () -> open(ledger, false, NpcFileStore.NO_FAULT));
    }

    @Test
    void anInterruptedCreationLeavesNoCheckpointAndNoHold(@TempDir Path dir) throws IOException {
        Path ledger = Files.createDirectory(dir.toRealPath().resolve("npc-ledger"));
        assertThrows(IOException.class, () -> open(ledger, true, step -> { if (step.equals("rename")) throw new IOException("crash"); }));
        assertThrows(NoSuchFileException.class, () -> open(ledger, false, NpcFileStore.NO_FAULT));
        assertThrows(IOException.class, () -> open(ledger, true, NpcFileStore.NO_FAULT), "a new ledger must be empty");
    }
}
