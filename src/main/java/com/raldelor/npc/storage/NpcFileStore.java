package com.raldelor.npc.storage;

import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.storage.DirectoryDurability;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.CREATE_NEW;
import static java.nio.file.StandardOpenOption.WRITE;

/**
 * The NPC ledger under {@code <world>/primalrealms/npc-ledger}: a directory this store locks for its
 * lifetime, holding one checkpoint. No gameplay adapter writes records yet, so the only valid
 * checkpoint is the empty ledger; a new directory gets it, an existing one must already hold it.
 */
public final class NpcFileStore implements AutoCloseable {
    /** Makes a directory's new and renamed entries durable. */
    public interface DirectorySync { void force(Path directory) throws IOException; }
    /** Fault-injection seam, called before each durable step of creating a ledger. */
    public interface FaultHook { void before(String step) throws IOException; }

    public static final DirectorySync JDK_DIRECTORY_SYNC = DirectoryDurability::force;
    public static final FaultHook NO_FAULT = step -> {};
    static final String CHECKPOINT = "checkpoint", LOCK = "ledger.lock";
    static final byte[] EMPTY_LEDGER = "primalrealms-npc-ledger 1\nrecords 0\n".getBytes(StandardCharsets.US_ASCII);
    private final Path ledger;
    private final FileChannel lockChannel;
    private final FileLock lock;
    private boolean closed;

    public NpcFileStore(Path ledger, boolean created, DirectorySync sync, FaultHook faults) throws IOException {
        if (!Files.isDirectory(ledger, LinkOption.NOFOLLOW_LINKS) || !ledger.equals(ledger.toRealPath()))
            throw new IOException("Real NPC ledger directory required");
        this.ledger = ledger;
        lockChannel = FileChannel.open(ledger.resolve(LOCK), CREATE, WRITE, LinkOption.NOFOLLOW_LINKS);
        FileLock taken = null;
        try {
            // Another process gets null, another store in this process an overlap: both mean held.
            try { taken = lockChannel.tryLock(); } catch (OverlappingFileLockException held) { taken = null; }
            if (taken == null) throw new IOException("NPC ledger is held by another store");
            if (created) create(sync, faults);
            if (!Arrays.equals(checkpoint(), EMPTY_LEDGER)) throw new IOException("Unrecognised NPC ledger checkpoint");
        } catch (IOException | RuntimeException failure) {
            // Closing the channel releases its lock too, so a failed release can't leave it open.
            try { lockChannel.close(); } catch (IOException suppressed) { failure.addSuppressed(suppressed); }
            throw failure;
        }
        lock = taken;
    }

    /** A just-created ledger holds only the lock; the checkpoint is written aside, forced, then renamed in. */
    private void create(DirectorySync sync, FaultHook faults) throws IOException {
        try (Stream<Path> entries = Files.list(ledger)) {
            if (entries.anyMatch(entry -> !entry.getFileName().toString().equals(LOCK))) throw new IOException("New NPC ledger is not empty");
        }
        Path temporary = ledger.resolve(CHECKPOINT + ".tmp");
        faults.before("write");
        try (FileChannel out = FileChannel.open(temporary, CREATE_NEW, WRITE, LinkOption.NOFOLLOW_LINKS)) {
            out.write(ByteBuffer.wrap(EMPTY_LEDGER));
            out.force(true);
        }
        faults.before("rename");
        Files.move(temporary, ledger.resolve(CHECKPOINT), StandardCopyOption.ATOMIC_MOVE);
        faults.before("sync");
        sync.force(ledger);
    }

    private byte[] checkpoint() throws IOException {
        return DimensionModeJson.readFile(ledger.resolve(CHECKPOINT), 4096, "NPC ledger checkpoint");
    }

    /** Open, still locked, still the same real directory, and the checkpoint still reads as the empty ledger. */
    public synchronized boolean healthy() {
        try {
            return !closed && lock.isValid() && ledger.equals(ledger.toRealPath()) && Arrays.equals(checkpoint(), EMPTY_LEDGER);
        } catch (IOException | RuntimeException failure) {
            return false;
        }
    }

    @Override public synchronized void close() throws IOException {
        if (closed) return;
        closed = true;
        try { lock.release(); } finally { lockChannel.close(); }
    }
}
