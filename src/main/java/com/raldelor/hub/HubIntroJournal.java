/*
 * Keeps a two-stage intro record for each player under the world's primalrealms/hub-intro
 * directory: a pending marker holding a random enrollment UUID, then a delivered marker that
 * repeats it. prepare builds the journal during server about-to-start, fingerprints the world,
 * parent and intro directories by file key and opens each as a secure directory handle; started
 * must then be called with the same server before any read, enrollment or delivery. Those calls
 * run fences that re-check the lock and all three directory identities. A failed fence holds the
 * whole journal, and a failed player call holds that player. Every call must come from the
 * constructing thread, which must also be the server thread, and retire must precede close.
 */
package com.raldelor.hub;

import com.raldelor.ecology.EncounterWorldLock;
import com.raldelor.storage.DirectoryDurability;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SecureDirectoryStream;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

public final class HubIntroJournal implements AutoCloseable {
    /**
     * NONE means no marker, PENDING means only the pending marker exists, and DELIVERED means both
     * exist with the same enrollment.
     */
    public enum State { NONE, PENDING, DELIVERED }
    public record Snapshot(State state, UUID enrollment) {}
    public record Enrollment(UUID enrollment, boolean createdNow) {}

    /**
     * Only prepare throws this in the code shown. The journal it carries is already retired and
     * globally held and has had one close attempt, so a later close on it returns normally only if
     * that attempt finished.
     */
    public static final class Failure extends IOException {
        private final HubIntroJournal retained;

        private Failure(String message, Throwable cause, HubIntroJournal retained) {
            super(message, cause);
            this.retained = retained;
        }

        public HubIntroJournal retainedOwner() { return retained; }
    }

    private static final int MAGIC = 0x48424931;
    private static final int VERSION = 1;
    /**
     * Three ints (magic, version, stage) take 12 bytes, two UUIDs take 32 and the world binding
     * takes 32, so the body is 76 bytes. SIZE adds a 32-byte SHA-256 of the body, giving 108.
     */
    private static final int BODY = 3 * 4 + 16 * 2 + 32;
    private static final int SIZE = BODY + 32;

    private record Finger(Path path, Object key) {
        static Finger directory(Path path) throws IOException {
            // Rejects a relative path, an unnormalized one, or any path whose real path differs,
            // such as one passing through a symbolic link; toRealPath also fails if the directory
            // is missing.
            Path absolute = path.isAbsolute() ? path.normalize() : null;
            if (absolute == null || !path.equals(absolute) || !path.equals(path.toRealPath())) {
                throw new IOException("Intro directory is not a canonical real path");
            }
            // NOFOLLOW_LINKS reports a final-component link as a link, so requireDirectory refuses
            // it.
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
            requireDirectory(attributes);
            return new Finger(path, attributes.fileKey());
        }

        /**
         * Re-resolves the same path and compares file keys, so a directory swapped for another at
         * that name fails.
         */
        void verify() throws IOException {
            if (!key.equals(directory(path).key())) {
                throw new IOException("Intro directory identity changed");
            }
        }
    }

    /**
     * Raw bytes are kept so writeNew can compare the reread marker byte for byte.
     */
    private record Marker(UUID enrollment, byte[] bytes) {}

    /**
     * Captured at construction, so thread() rejects calls from any other thread.
     */
    private final Thread thread = Thread.currentThread();
    private final MinecraftServer owner;
    private final HubZoneConfig config;
    private final Path root;
    /**
     * SHA-256 of the real root path string, written into every marker. decode rejects a marker
     * whose binding differs, for example one copied from a world at another path.
     */
    private final byte[] worldBinding;
    /**
     * Holds resources in acquisition order; close walks it backwards.
     */
    private final List<AutoCloseable> resources = new ArrayList<>();
    /**
     * Players are added after any failed read, enrollment or delivery and are never removed in
     * this class, so the block lasts for this journal's lifetime.
     */
    private final Set<UUID> heldActors = new HashSet<>();
    private EncounterWorldLock lock;
    private Finger world;
    private Finger parent;
    private Finger intro;
    private SecureDirectoryStream<Path> worldHandle;
    private SecureDirectoryStream<Path> parentHandle;
    private SecureDirectoryStream<Path> introHandle;
    private boolean started;
    private boolean retired;
    private boolean closed;
    private boolean closeAttempted;
    /**
     * Once true, usable is false, so every later fence fails.
     */
    private boolean globallyHeld;

    private HubIntroJournal(MinecraftServer owner, HubZoneConfig config, Path root) {
        this.owner = owner;
        this.config = config;
        this.root = root;
        this.worldBinding = hash(root.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static HubIntroJournal prepare(
        ServerAboutToStartEvent event,
        HubZoneConfig config
    ) throws IOException {
        if (event == null || event.getServer() == null || config == null || !config.journey().enabled()) {
            throw new IOException("Actual enabled intro startup required");
        }
        MinecraftServer server = event.getServer();
        HubIntroJournal journal = new HubIntroJournal(server, config,
            server.getWorldPath(LevelResource.ROOT).toRealPath());
        try {
            // The lock is taken and registered first, so close releases it last, after every
            // directory handle.
            journal.lock = EncounterWorldLock.beforeLevels(event);
            journal.resources.add(journal.lock);
            journal.world = Finger.directory(journal.root);
            // primalrealms must already exist because Finger.directory fails otherwise; only
            // hub-intro is ever created here.
            journal.parent = Finger.directory(journal.root.resolve("primalrealms"));
            journal.lock.verify(journal.root);
            journal.worldHandle = journal.own(Files.newDirectoryStream(journal.root));
            journal.verifyWorld();
            // Opened relative to the world handle without following links, then cross-checked by
            // verifyParent.
            journal.parentHandle = journal.own(journal.worldHandle.newDirectoryStream(
                journal.relative("primalrealms"), LinkOption.NOFOLLOW_LINKS));
            journal.verifyParent();
            Path relative = journal.relative("hub-intro");
            try {
                // Only absence leads to creation. An existing entry that is not a plain directory
                // throws from requireDirectory, reaches the outer catch and fails preparation.
                requireDirectory(attributes(journal.parentHandle, relative));
            } catch (NoSuchFileException absent) {
                journal.preparedFence();
                // The directory is created by absolute path and then looked up through the parent
                // handle; the key seen there must equal the fingerprint of the created path.
                Files.createDirectory(journal.parent.path.resolve(relative));
                journal.intro = Finger.directory(journal.parent.path.resolve(relative));
                journal.preparedFence();
                if (!journal.intro.key.equals(attributes(journal.parentHandle, relative).fileKey())) {
                    throw new IOException("Created intro directory identity differs");
                }
                DirectoryDurability.force(journal.parent.path);
                journal.preparedFence();
                journal.intro.verify();
            }
            // Reached when the directory already existed, so it still needs its fingerprint.
            if (journal.intro == null) {
                journal.intro = Finger.directory(journal.parent.path.resolve(relative));
            }
            journal.introHandle = journal.own(journal.parentHandle.newDirectoryStream(
                relative, LinkOption.NOFOLLOW_LINKS));
            journal.preparedFence();
            journal.verifyIntro();
            // The intro directory is forced even when it already existed, and the force sits
            // between two full verifications.
            DirectoryDurability.force(journal.intro.path);
            journal.preparedFence();
            journal.verifyIntro();
            return journal;
        } catch (IOException | RuntimeException | LinkageError failure) {
            // close demands retired, so the flag is set first; globallyHeld also keeps the
            // half-built journal from ever becoming usable.
            journal.globallyHeld = true;
            journal.retired = true;
            try { journal.close(); } catch (IOException | RuntimeException | LinkageError cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw new Failure("Intro storage preparation failed; no automatic retry", failure, journal);
        }
    }

    public HubZoneConfig config() { return config; }

    /**
     * Runs once, for the same server instance as prepare. started is set before fence because
     * fence's usable check needs it, and a failing fence then holds the journal.
     */
    public void started(ServerStartedEvent event) throws IOException {
        thread();
        if (started || retired || closed || globallyHeld || event == null || event.getServer() != owner) {
            throw new IOException("Intro Started lifetime invalid");
        }
        lock.loaded(event);
        started = true;
        fence();
    }

    /**
     * Also false off the server thread, because owner.isSameThread is part of the test.
     */
    public boolean usable() {
        return !globallyHeld && !retired && !closed && started && owner.isSameThread();
    }

    private void thread() throws IOException {
        if (Thread.currentThread() != thread || !owner.isSameThread()) {
            throw new IOException("Intro owner thread required");
        }
    }

    /**
     * Used during prepare, before started, when fence would always fail. It checks the lock, world
     * and parent, because the intro directory may not exist yet.
     */
    private void preparedFence() throws IOException {
        thread();
        lock.verify(root);
        verifyParent();
    }

    /**
     * Any failure, including calling on an already unusable journal, sets globallyHeld
     * permanently.
     */
    private void fence() throws IOException {
        try {
            thread();
            if (!usable()) throw new IOException("Intro lifetime retired or held");
            lock.currentLoaded();
            verifyIntro();
        } catch (IOException | RuntimeException failure) {
            globallyHeld = true;
            throw new IOException("Intro actual world/root/handle fence failed", failure);
        }
    }

    /**
     * A single-name path on root's filesystem, which secure directory handles resolve against
     * themselves.
     */
    private Path relative(String name) { return root.getFileSystem().getPath(name); }

    /**
     * The stream is registered before the type check, so close still releases one that is rejected
     * here.
     */
    private SecureDirectoryStream<Path> own(DirectoryStream<Path> stream) throws IOException {
        resources.add(stream);
        if (!(stream instanceof SecureDirectoryStream<Path> secure)) {
            throw new IOException("Intro requires secure relative filesystem support");
        }
        return secure;
    }

    private static void requireDirectory(BasicFileAttributes attributes) throws IOException {
        // A null file key is refused because every identity check compares file keys.
        if (!attributes.isDirectory() || attributes.isSymbolicLink() || attributes.fileKey() == null) {
            throw new IOException("Stable nonlinked directory required");
        }
    }

    private static BasicFileAttributes attributes(
        SecureDirectoryStream<Path> handle,
        Path path
    ) throws IOException {
        BasicFileAttributeView view = handle.getFileAttributeView(
            path, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view == null) throw new IOException("Relative entry attributes unavailable");
        return view.readAttributes();
    }

    /**
     * Reads the attributes of the open directory itself, not of whatever its name now points to.
     */
    private static Object handleKey(SecureDirectoryStream<Path> handle) throws IOException {
        BasicFileAttributeView view = handle.getFileAttributeView(BasicFileAttributeView.class);
        if (view == null) throw new IOException("Directory handle attributes unavailable");
        BasicFileAttributes attributes = view.readAttributes();
        requireDirectory(attributes);
        return attributes.fileKey();
    }

    private void verifyWorld() throws IOException {
        world.verify();
        if (!world.key.equals(handleKey(worldHandle))) {
            throw new IOException("Intro world handle differs");
        }
    }

    /**
     * Checks the ancestor first, then requires three keys to agree: the path fingerprint, the
     * entry seen through the world handle and the open parent handle. verifyIntro repeats the
     * pattern one level down.
     */
    private void verifyParent() throws IOException {
        verifyWorld();
        parent.verify();
        BasicFileAttributes entry = attributes(worldHandle, relative("primalrealms"));
        requireDirectory(entry);
        if (!parent.key.equals(entry.fileKey()) || !parent.key.equals(handleKey(parentHandle))) {
            throw new IOException("Intro parent handle differs");
        }
    }

    private void verifyIntro() throws IOException {
        verifyParent();
        intro.verify();
        BasicFileAttributes entry = attributes(parentHandle, relative("hub-intro"));
        requireDirectory(entry);
        if (!intro.key.equals(entry.fileKey()) || !intro.key.equals(handleKey(introHandle))) {
            throw new IOException("Intro directory handle differs");
        }
    }

    /**
     * The fence runs before the hold check, so a held player on a broken journal still sets
     * globallyHeld.
     */
    private void actor(UUID player) throws IOException {
        Objects.requireNonNull(player);
        fence();
        if (heldActors.contains(player)) {
            throw new IOException("Intro actor is held for this lifetime");
        }
    }

    public Snapshot read(UUID player) throws IOException {
        actor(player);
        try {
            return readChecked(player);
        } catch (IOException | RuntimeException failure) {
            heldActors.add(player);
            throw new IOException("Intro actor read held", failure);
        }
    }

    private Snapshot readChecked(UUID player) throws IOException {
        // Even a plain read opens existing markers writable and forces their content.
        Marker pending = readMarker(player, 1, true);
        Marker delivered = readMarker(player, 2, true);
        if (pending == null) {
            // A delivered marker without a pending one counts as corrupt state rather than NONE.
            if (delivered != null) throw new IOException("Delivered intro without enrollment");
            return new Snapshot(State.NONE, null);
        }
        if (delivered != null && !pending.enrollment.equals(delivered.enrollment)) {
            throw new IOException("Intro enrollment mismatch");
        }
        // The intro directory is passed to DirectoryDurability.force before a pending or delivered
        // state is reported.
        forceDirectory();
        return new Snapshot(delivered == null ? State.PENDING : State.DELIVERED, pending.enrollment);
    }

    public Enrollment enrollFromRawProof(UUID player) throws IOException {
        actor(player);
        try {
            Snapshot existing = readChecked(player);
            // Repeat calls do no writing: a player already pending with enrollment E gets (E,
            // false).
            if (existing.state() != State.NONE) return new Enrollment(existing.enrollment(), false);
            UUID enrollment = UUID.randomUUID();
            writeNew(player, 1, enrollment);
            return new Enrollment(enrollment, true);
        } catch (IOException | RuntimeException failure) {
            heldActors.add(player);
            throw new IOException("Intro enrollment held; no first move permitted", failure);
        }
    }

    public void publishDelivered(UUID player, UUID enrollment) throws IOException {
        actor(player);
        try {
            Snapshot current = readChecked(player);
            // A null enrollment argument always mismatches, because decode builds the snapshot's
            // enrollment from stored bits and never returns it as null.
            if (current.state() == State.NONE || !Objects.equals(current.enrollment(), enrollment)) {
                throw new IOException("Intro delivery lacks matching enrollment");
            }
            // Publishing twice is a no-op, since the delivered marker already carries this
            // enrollment.
            if (current.state() == State.DELIVERED) return;
            writeNew(player, 2, enrollment);
        } catch (IOException | RuntimeException failure) {
            heldActors.add(player);
            throw new IOException("Intro delivery held; no delivered success recorded", failure);
        }
    }

    private Path markerName(UUID player, int stage) {
        // Stage 1 maps to "<uuid>.pending"; any other stage maps to "<uuid>.delivered".
        return relative(player.toString() + (stage == 1 ? ".pending" : ".delivered"));
    }

    /**
     * Size is 0 right after creation and SIZE everywhere else.
     */
    private static void regular(BasicFileAttributes attributes, long size) throws IOException {
        if (!attributes.isRegularFile() || attributes.isSymbolicLink()
                || attributes.fileKey() == null || attributes.size() != size) {
            throw new IOException("Intro marker type/identity/length invalid");
        }
    }

    // forceContent opens the marker writable so its content can be forced to disk after reading.
    private Marker readMarker(UUID player, int stage, boolean forceContent) throws IOException {
        fence();
        Path name = markerName(player, stage);
        BasicFileAttributes before;
        try {
            before = attributes(introHandle, name);
        } catch (NoSuchFileException absent) {
            // An absent marker is still fenced, so null is not returned from a directory that has
            // changed identity.
            fence();
            return null;
        }
        regular(before, SIZE);
        byte[] bytes;
        try (SeekableByteChannel channel = introHandle.newByteChannel(name, forceContent
                ? Set.of(StandardOpenOption.READ, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS)
                : Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS))) {
            bytes = readExact(channel);
            if (forceContent) {
                if (!(channel instanceof FileChannel force)) throw new IOException("Intro file force unavailable");
                force.force(true);
            }
            // Same key and modification time before and during the read, so a rewrite or
            // replacement in between fails.
            BasicFileAttributes during = attributes(introHandle, name);
            regular(during, SIZE);
            if (!before.fileKey().equals(during.fileKey())
                    || !before.lastModifiedTime().equals(during.lastModifiedTime())) {
                throw new IOException("Intro marker changed while reading");
            }
        }
        fence();
        // Checked again after the channel closes, behind a fresh fence.
        BasicFileAttributes after = attributes(introHandle, name);
        regular(after, SIZE);
        if (!before.fileKey().equals(after.fileKey())
                || !before.lastModifiedTime().equals(after.lastModifiedTime())) {
            throw new IOException("Intro marker changed after close");
        }
        return decode(player, stage, bytes);
    }

    /**
     * Writes exactly one new marker and checks it twice: once on the open channel and once by name
     * after the directory is forced.
     */
    private void writeNew(UUID player, int stage, UUID enrollment) throws IOException {
        fence();
        Path name = markerName(player, stage);
        byte[] bytes = encode(player, stage, enrollment);
        Object key;
        // CREATE_NEW fails if the name exists, so an existing marker is never overwritten. READ
        // allows the readback on the same channel.
        try (SeekableByteChannel channel = introHandle.newByteChannel(name, Set.of(
                StandardOpenOption.CREATE_NEW, StandardOpenOption.READ,
                StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS))) {
            BasicFileAttributes created = attributes(introHandle, name);
            // A freshly created file must be empty and regular; its key pins the identity for
            // every later check.
            regular(created, 0);
            key = created.fileKey();
            if (!(channel instanceof FileChannel force)) {
                throw new IOException("Intro file force unavailable");
            }
            for (ByteBuffer buffer = ByteBuffer.wrap(bytes); buffer.hasRemaining();) {
                // A zero-byte write is treated as failure instead of looping without end.
                if (channel.write(buffer) <= 0) throw new IOException("Intro write made no progress");
            }
            force.force(true);
            // Rewinds to compare what the channel now returns against the encoded bytes.
            channel.position(0);
            if (!Arrays.equals(bytes, readExact(channel))) {
                throw new IOException("Intro channel readback differs");
            }
            BasicFileAttributes after = attributes(introHandle, name);
            regular(after, SIZE);
            if (!key.equals(after.fileKey())) throw new IOException("Intro marker replaced during write");
        }
        fence();
        forceDirectory();
        // Rereads through the name after the directory force, without forcing content, and
        // requires the same bytes and the same file key.
        Marker durable = readMarker(player, stage, false);
        if (durable == null || !Arrays.equals(bytes, durable.bytes)
                || !key.equals(attributes(introHandle, name).fileKey())) {
            throw new IOException("Intro durable-name readback differs");
        }
        fence();
    }

    private void forceDirectory() throws IOException {
        fence();
        DirectoryDurability.force(intro.path);
        fence();
    }

    private static byte[] readExact(SeekableByteChannel channel) throws IOException {
        // A size check before reading, a loop that fails on a short read, and then a one-byte read
        // that must return -1 with the size unchanged, so growth during the read is caught.
        if (channel.size() != SIZE) throw new IOException("Intro marker size differs");
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) <= 0) throw new IOException("Incomplete intro marker");
        }
        if (channel.read(ByteBuffer.allocate(1)) != -1 || channel.size() != SIZE) {
            throw new IOException("Intro marker grew during read");
        }
        return buffer.array();
    }

    private byte[] encode(UUID player, int stage, UUID enrollment) {
        // Layout: magic at offset 0, version at 4, stage at 8, player at 12 to 27, binding at 28
        // to 59, enrollment at 60 to 75.
        ByteBuffer buffer = ByteBuffer.allocate(SIZE).putInt(MAGIC).putInt(VERSION).putInt(stage);
        uuid(buffer, player);
        buffer.put(worldBinding);
        uuid(buffer, enrollment);
        // Hashes the first 76 bytes into offsets 76 to 107. copyOf excludes the still-zero
        // trailer.
        buffer.put(hash(Arrays.copyOf(buffer.array(), BODY)));
        return buffer.array();
    }

    private Marker decode(UUID player, int stage, byte[] bytes) throws IOException {
        // The checksum is checked first, with MessageDigest.isEqual. Only then are header fields
        // trusted.
        if (bytes.length != SIZE || !MessageDigest.isEqual(
                hash(Arrays.copyOf(bytes, BODY)), Arrays.copyOfRange(bytes, BODY, SIZE))) {
            throw new IOException("Intro marker checksum invalid");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The stage must match the file asked for, so a pending name holding stage 2 bytes is
        // rejected.
        if (buffer.getInt() != MAGIC || buffer.getInt() != VERSION || buffer.getInt() != stage
                || !player.equals(uuid(buffer))) {
            throw new IOException("Foreign intro marker identity/schema");
        }
        byte[] binding = new byte[32];
        buffer.get(binding);
        if (!MessageDigest.isEqual(binding, worldBinding)) {
            throw new IOException("Foreign intro world binding");
        }
        // The last 16 body bytes are the enrollment.
        return new Marker(uuid(buffer), bytes);
    }

    private static void uuid(ByteBuffer buffer, UUID value) {
        // Most significant bits come first; ByteBuffer's default big-endian order matches the
        // reader.
        buffer.putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits());
    }

    private static UUID uuid(ByteBuffer buffer) {
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    private static byte[] hash(byte[] data) {
        // SHA-256 is required on every Java platform, so this catch is not expected to run.
        try { return MessageDigest.getInstance("SHA-256").digest(data); }
        catch (NoSuchAlgorithmException impossible) { throw new IllegalStateException(impossible); }
    }

    /**
     * Only sets the flag: usable becomes false and close becomes permitted, while the resources
     * stay open.
     */
    public void retire() throws IOException {
        thread();
        retired = true;
    }

    @Override
    public void close() throws IOException {
        thread();
        // A second close after a successful one just returns.
        if (closed) return;
        // Refuses a journal that is not retired, or one whose earlier close attempt failed
        // partway.
        if (!retired || closeAttempted) {
            throw new IOException("Intro retirement/close ownership unavailable");
        }
        closeAttempted = true;
        // Reverse order closes the intro, parent and world handles, then the lock. The first
        // failure stops the loop and leaves earlier-acquired resources open, and closeAttempted
        // blocks any retry.
        for (int index = resources.size() - 1; index >= 0; index--) {
            try { resources.get(index).close(); }
            catch (Exception failure) {
                globallyHeld = true;
                throw new IOException("Intro close uncertain; ancestors retained", failure);
            }
        }
        closed = true;
    }
}
