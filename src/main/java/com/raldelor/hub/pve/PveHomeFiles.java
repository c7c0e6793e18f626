/*
 * Stores small per-actor files under one root directory, where each actor UUID owns a
 * subdirectory. Access goes through a SecureDirectoryStream open on the root and per-actor streams
 * opened relative to it without following links. fence() brackets most steps and rechecks four
 * things: the calling thread, an external world check, and that both the root path and the open
 * root handle still carry the file key recorded at construction. open() yields an Actor whose
 * operations add a check that its directory is still the one opened. New files are created
 * exclusively, forced to disk and read back. Renames and deletes first compare the current
 * contents with the bytes the caller expects. Root-level failures surface as GlobalFault,
 * per-actor mismatches as ActorFault.
 */
package com.raldelor.hub.pve;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** File-system backend for per-actor home directories, fenced by world and root directory identity. */
public final class PveHomeFiles implements PveHomeStore.Backend {
    /**
     * External check run inside every fence(). Any exception it throws is rewrapped as
     * GlobalFault.
     */
    @FunctionalInterface
    public interface Fence {
        void verify() throws IOException;
    }

    /**
     * Flushes a directory given by path. It is applied to the root after an actor directory is
     * created and to an actor directory from Actor.sync().
     */
    @FunctionalInterface
    public interface Sync {
        void force(Path directory) throws IOException;
    }

    private final Path root;
    private final SecureDirectoryStream<Path> directory;
    private final Object rootKey;
    private final Fence actualWorldFence;
    private final Sync sync;
    /**
     * Captured at construction. fence() rejects every other thread, and Actor operations go
     * through fence(), so the backend and all its actor handles are confined to this thread.
     */
    private final Thread owner = Thread.currentThread();

    public PveHomeFiles(Path root, SecureDirectoryStream<Path> directory,
                        Fence fence, Sync sync) throws IOException {
        this.root = Objects.requireNonNull(root);
        this.directory = Objects.requireNonNull(directory);
        this.actualWorldFence = Objects.requireNonNull(fence);
        this.sync = Objects.requireNonNull(sync);
        // Root must already be canonical: absolute, normalized and equal to its real path, so it
        // has no symbolic link on it at this point. toRealPath also throws if it does not exist.
        if (!root.isAbsolute() || !root.equals(root.normalize())
                || !root.equals(root.toRealPath())) {
            throw new HomeCheckpoint.GlobalFault("Canonical home root required", null);
        }
        actualWorldFence.verify();
        // The key is taken from the open handle rather than the path. fence() then requires the
        // path and the handle to both still match it, which exposes a root that was swapped after
        // opening.
        rootKey = dirAttrs(directory).fileKey();
        if (rootKey == null) {
            throw new HomeCheckpoint.GlobalFault("Stable home root identity required", null);
        }
        fence();
    }

    /**
     * Identity comparisons depend on the file key, so a handle that is not a plain directory or
     * has no key is rejected outright.
     */
    private static BasicFileAttributes dirAttrs(
            SecureDirectoryStream<Path> handle) throws IOException {
        BasicFileAttributeView view = handle.getFileAttributeView(BasicFileAttributeView.class);
        if (view == null) {
            throw new IOException("Directory attributes absent");
        }
        BasicFileAttributes attrs = view.readAttributes();
        if (!attrs.isDirectory() || attrs.isSymbolicLink() || attrs.fileKey() == null) {
            throw new IOException("Invalid directory identity");
        }
        return attrs;
    }

    /**
     * Accepts only a single path component with no separator of either kind, so every later lookup
     * stays one level below its handle.
     */
    private Path name(String name) throws IOException {
        Path path = root.getFileSystem().getPath(name);
        if (path.isAbsolute() || path.getNameCount() != 1 || name.contains("/") || name.contains("\\")) {
            throw new HomeCheckpoint.ActorFault("Relative name required");
        }
        return path;
    }

    /**
     * NOFOLLOW_LINKS makes a symbolic link report itself rather than its target, letting callers
     * reject links by type.
     */
    private static BasicFileAttributes entry(
            SecureDirectoryStream<Path> handle, Path child) throws IOException {
        BasicFileAttributeView view = handle.getFileAttributeView(
                child, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view == null) {
            throw new IOException("Relative metadata absent");
        }
        return view.readAttributes();
    }

    @Override
    public void fence() throws IOException {
        try {
            // The thread check runs first, so calls from another thread fail before touching the
            // world check or the disk.
            if (Thread.currentThread() != owner) {
                throw new IOException("Home backend owner thread");
            }
            actualWorldFence.verify();
            BasicFileAttributes attributes = Files.readAttributes(
                    root, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (!attributes.isDirectory() || attributes.isSymbolicLink()
                    || !rootKey.equals(attributes.fileKey())
                    || !rootKey.equals(dirAttrs(directory).fileKey())) {
                throw new IOException("Home root identity changed");
            }
        } catch (IOException | RuntimeException e) {
            throw new HomeCheckpoint.GlobalFault("Actual world/home-root/lock fence failed", e);
        }
    }

    @Override
    public HomeCheckpoint.Files open(UUID actor, boolean create) throws IOException {
        fence();
        Path child = name(actor.toString());
        BasicFileAttributes slot;
        try {
            slot = entry(directory, child);
        } catch (NoSuchFileException missing) {
            fence();
            if (!create) {
                return null;
            }
            try {
                Files.createDirectory(root.resolve(child));
                sync.force(root);
                fence();
            } catch (IOException | RuntimeException e) {
                // Fencing inside the catch means a failed root or world check wins over the
                // creation error.
                fence();
                throw new HomeCheckpoint.GlobalFault("Home-root actor-directory creation/flush failed", e);
            }
            slot = entry(directory, child);
        }
        if (!slot.isDirectory() || slot.isSymbolicLink() || slot.fileKey() == null) {
            throw new HomeCheckpoint.ActorFault("Actor directory invalid");
        }
        // The directory is opened without following links, and its key must equal the one just
        // read from the entry. A mismatch means the entry was swapped between the lookup and the
        // open.
        SecureDirectoryStream<Path> handle = directory.newDirectoryStream(
                child, LinkOption.NOFOLLOW_LINKS);
        try {
            BasicFileAttributes opened = dirAttrs(handle);
            if (!slot.fileKey().equals(opened.fileKey())) {
                throw new HomeCheckpoint.ActorFault("Actor directory open mismatch");
            }
            return new Actor(child, handle, slot.fileKey());
        } catch (IOException | RuntimeException e) {
            try {
                handle.close();
            } catch (IOException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            fence();
            throw e;
        }
    }

    /**
     * One open actor directory. key is its file key at open time, and closed is set by close() so
     * that any later fence() fails.
     */
    private final class Actor implements HomeCheckpoint.Files {
        final Path child;
        final SecureDirectoryStream<Path> handle;
        final Object key;
        boolean closed;

        Actor(Path child, SecureDirectoryStream<Path> handle, Object key) throws IOException {
            this.child = child;
            this.handle = handle;
            this.key = key;
            fence();
        }

        @Override
        public void fence() throws IOException {
            PveHomeFiles.this.fence();
            // Both the open handle and the name in the root must still resolve to key. This
            // catches the directory being renamed away or replaced under the same name.
            if (closed || !key.equals(dirAttrs(handle).fileKey())
                    || !key.equals(entry(directory, child).fileKey())) {
                throw new HomeCheckpoint.ActorFault("Actor directory replaced/closed");
            }
        }

        /**
         * Returns the whole file only if it is a regular, non-link file of at most 4096 bytes
         * whose key, size and modification time are unchanged across the read.
         */
        private byte[] read(String name) throws IOException {
            Path slot = PveHomeFiles.this.name(name);
            BasicFileAttributes before = entry(handle, slot);
            if (!before.isRegularFile() || before.isSymbolicLink() || before.fileKey() == null
                    || before.size() > 4096L) {
                throw new HomeCheckpoint.ActorFault("Actor slot type/size");
            }
            byte[] bytes;
            try (SeekableByteChannel channel = handle.newByteChannel(
                    slot, Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS))) {
                // One spare byte detects files that grew past the bound.
                ByteBuffer buffer = ByteBuffer.allocate(4097);
                // Caps the loop at 8192 read calls, so a channel that keeps returning 0 bytes
                // cannot spin forever.
                int steps = 0;
                while (buffer.hasRemaining()) {
                    if (++steps > 8192) {
                        throw new HomeCheckpoint.ActorFault("Actor read progress bound");
                    }
                    if (channel.read(buffer) == -1) {
                        break;
                    }
                }
                // Filling all 4097 bytes means the file grew past 4096. The channel's size must
                // also still equal the size seen before opening.
                if (buffer.position() > 4096
                        || channel.size() != before.size()) {
                    throw new HomeCheckpoint.ActorFault("Actor slot read bound/change");
                }
                bytes = Arrays.copyOf(buffer.array(), buffer.position());
            }
            // For example, a file listed as 120 bytes passes only if exactly 120 bytes were read
            // and its key and modification time did not change.
            BasicFileAttributes after = entry(handle, slot);
            if (!before.fileKey().equals(after.fileKey())
                    || before.size() != bytes.length
                    || !before.lastModifiedTime().equals(after.lastModifiedTime())) {
                throw new HomeCheckpoint.ActorFault("Actor slot changed during read");
            }
            return bytes;
        }

        /**
         * Reports absence as null. In replace() this means a null newBytes requires the target
         * name not to exist, while non-null newBytes requires it to hold exactly those bytes.
         */
        private byte[] optional(String name) throws IOException {
            try {
                return read(name);
            } catch (NoSuchFileException absent) {
                fence();
                return null;
            }
        }

        /**
         * Lists entries through a "." stream opened on the actor handle after confirming it is the
         * same directory. Results are sorted by name, and every entry must be a readable regular
         * file.
         */
        @Override
        public Map<String, byte[]> readAll() throws IOException {
            fence();
            Map<String, byte[]> out = new TreeMap<>();
            try (SecureDirectoryStream<Path> dot = handle.newDirectoryStream(
                    root.getFileSystem().getPath("."), LinkOption.NOFOLLOW_LINKS)) {
                if (!key.equals(dirAttrs(dot).fileKey())) {
                    throw new HomeCheckpoint.ActorFault("Actor listing identity");
                }
                for (Path path : dot) {
                    // The check runs before each insert, so eight entries are allowed and a ninth
                    // throws.
                    if (out.size() >= 8) {
                        throw new HomeCheckpoint.ActorFault("Actor slot layout bound");
                    }
                    String name = path.getFileName().toString();
                    out.put(name, read(name));
                }
            }
            fence();
            return out;
        }

        /**
         * CREATE_NEW makes the write fail if the name already exists. Oversized data is refused
         * before anything touches the disk.
         */
        @Override
        public void writeNew(String name, byte[] bytes) throws IOException {
            fence();
            if (bytes.length > 4096) {
                throw new HomeCheckpoint.Refused("Actor slot bound");
            }
            Path slot = PveHomeFiles.this.name(name);
            try (SeekableByteChannel channel = handle.newByteChannel(slot, Set.of(
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE,
                    LinkOption.NOFOLLOW_LINKS))) {
                // force() exists only on FileChannel, so any other channel type is rejected before
                // writing.
                if (!(channel instanceof FileChannel file)) {
                    throw new HomeCheckpoint.ActorFault("File force unsupported");
                }
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                int steps = 0;
                while (buffer.hasRemaining()) {
                    if (++steps > 8192) {
                        throw new HomeCheckpoint.ActorFault("Actor write progress bound");
                    }
                    file.write(buffer);
                }
                // force(true) flushes content and metadata, and the readback after the fence must
                // match the input byte for byte.
                file.force(true);
            }
            fence();
            if (!Arrays.equals(bytes, read(name))) {
                throw new HomeCheckpoint.ActorFault("Staged actor slot differs");
            }
        }

        /**
         * Guarded rename within the actor directory. oldName must hold oldBytes and newName must
         * match newBytes as described for optional(). Afterwards newName must read back as
         * oldBytes.
         */
        @Override
        public void replace(String oldName, String newName, byte[] oldBytes,
                            byte[] newBytes) throws IOException {
            fence();
            if (!Arrays.equals(oldBytes, read(oldName))
                    || !Arrays.equals(newBytes, optional(newName))) {
                throw new HomeCheckpoint.ActorFault("Actor guarded replacement predecessor differs");
            }
            handle.move(PveHomeFiles.this.name(oldName), handle, PveHomeFiles.this.name(newName));
            fence();
            if (!Arrays.equals(oldBytes, read(newName))) {
                throw new HomeCheckpoint.ActorFault("Actor replacement readback differs");
            }
        }

        /**
         * Deletes only after the current contents equal expected. The comparison and the delete
         * are separate calls.
         */
        @Override
        public void deleteExact(String name, byte[] expected) throws IOException {
            fence();
            if (!Arrays.equals(expected, read(name))) {
                throw new HomeCheckpoint.ActorFault("Actor delete hash guard differs");
            }
            handle.deleteFile(PveHomeFiles.this.name(name));
            fence();
        }

        @Override
        public void sync() throws IOException {
            fence();
            // Flushes the actor directory by its path under the root, with fences on both sides.
            PveHomeFiles.this.sync.force(root.resolve(child));
            fence();
        }

        /**
         * All three stages run even when an earlier one fails. The first failure is thrown and
         * later ones are attached as suppressed.
         */
        @Override
        public void close() throws IOException {
            IOException close = null;
            try {
                fence();
            } catch (IOException e) {
                close = e;
            } catch (RuntimeException e) {
                close = new HomeCheckpoint.ActorFault("Actor close precheck", e);
            }
            try {
                handle.close();
            } catch (IOException e) {
                close = close == null ? e : close;
                if (close != e) close.addSuppressed(e);
            } catch (RuntimeException e) {
                IOException handleClose = new HomeCheckpoint.ActorFault("Actor handle close failed", e);
                close = close == null ? handleClose : close;
                if (close != handleClose) close.addSuppressed(handleClose);
            }
            // Set whether or not the handle closed cleanly, so any later Actor.fence() fails. The
            // final check therefore uses the outer fence and the root entry directly, since
            // Actor.fence() would now always throw.
            closed = true;
            try {
                PveHomeFiles.this.fence();
                if (!key.equals(entry(directory, child).fileKey())) {
                    throw new HomeCheckpoint.ActorFault("Actor directory changed on close");
                }
            } catch (IOException e) {
                close = close == null ? e : close;
                if (close != e) close.addSuppressed(e);
            }
            if (close != null) {
                throw close;
            }
        }
    }
}
