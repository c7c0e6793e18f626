/*
 * Gates an optional PvE travel feature on a world's primalrealms/pve-travel.json and holds the
 * directory handles its home storage depends on. beforeLevels fingerprints the world root,
 * primalrealms directory and config by path; when the config is absent or parses to no activation,
 * it returns an inactive bootstrap without taking the lock or opening handles. When the config is
 * enabled, it takes the world lock, opens relative directory handles, and re-reads the config
 * through them to confirm the same bytes. The lifecycle then runs started, createRuntime,
 * retireTravel and close, each allowed once, on the constructing thread. Every opened handle is
 * registered in one CloseLedger. Failures return a Failure that still carries this bootstrap.
 */
package com.raldelor.hub.pve;

import com.raldelor.ecology.EncounterWorldLock;
import com.raldelor.storage.DirectoryDurability;

import java.io.IOException;
import java.nio.ByteBuffer;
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
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PveTravelBootstrap implements AutoCloseable {
    /**
     * FAILED means abort closed every registered handle; HELD means some close, runtime creation
     * or retirement outcome is uncertain, and handles stay retained.
     */
    public enum Phase { INACTIVE_MISSING, INACTIVE_DISABLED, PREPARED, STARTED, RUNTIME_CREATED, RETIRED, CLOSED, FAILED, HELD }
    public record Authorities(String claimAuthority, String hazardReview, PveTravelRuntime.Claims claims,
                              PveTravelRuntime.ModePermission modes) {
        /**
         * Nulls are rejected here; createRuntime further requires both labels to equal the
         * activation's labels.
         */
        public Authorities {
            claimAuthority = Objects.requireNonNull(claimAuthority);
            hazardReview = Objects.requireNonNull(hazardReview);
            claims = Objects.requireNonNull(claims);
            modes = Objects.requireNonNull(modes);
        }
    }
    /**
     * The retained bootstrap lets the caller inspect phase() and retainedHandleStates() and still
     * own the handles after a failure.
     */
    public static final class Failure extends IOException {
        private final PveTravelBootstrap retained;
        Failure(String message, Throwable cause, PveTravelBootstrap retained) {
            super(message, cause);
            this.retained = retained;
        }

        public PveTravelBootstrap retainedOwner() {
            return retained;
        }
    }

    /**
     * Both the size checks and the read buffer use this bound, so an accepted config is 1 to 65536
     * bytes.
     */
    private static final int MAX_CONFIG = 65536;
    private final MinecraftServer owner;
    private final Path root;
    private final Input input;
    /**
     * Holds the world-lock binding and every directory stream in open order; only abort and close
     * release them.
     */
    private final CloseLedger handles = new CloseLedger();
    private Phase phase;
    private EncounterWorldLock lock;
    private SecureDirectoryStream<Path> worldHandle;
    private SecureDirectoryStream<Path> policyHandle;
    private SecureDirectoryStream<Path> homeHandle;
    private Finger home;
    private PveHomeStore homeStore;
    private PveTravelRuntime runtime;
    /**
     * These one-shot flags are set before the guarded work runs, so a failed attempt cannot be
     * retried.
     */
    private boolean startedAttempted;
    private boolean runtimeAttempted;
    private boolean retirementAttempted;
    private boolean retired;
    private boolean createdHome;
    private Throwable creationFailure;
    private Throwable retirementFailure;
    private String worldBinding;
    /**
     * Captured at construction; thread() rejects calls from any other thread.
     */
    private final Thread thread = Thread.currentThread();

    private PveTravelBootstrap(MinecraftServer owner, Path root, Input input) {
        this.owner = owner;
        this.root = root;
        this.input = input;
        // A missing directory or config leaves raw null (INACTIVE_MISSING). A parsed config with
        // empty activation is INACTIVE_DISABLED. Unparseable bytes throw in probe, so no bootstrap
        // is built.
        phase = input.raw == null ? Phase.INACTIVE_MISSING :
                input.activation.isEmpty() ? Phase.INACTIVE_DISABLED : Phase.PREPARED;
    }

    public static PveTravelBootstrap beforeLevels(ServerAboutToStartEvent event) throws IOException {
        if (event == null || event.getServer() == null) throw new IOException("Actual AboutToStart event required");
        MinecraftServer server = event.getServer();
        // The server lifetime is checked on both sides of the probe, and the root's real path is
        // compared afterward, so the fingerprints describe the root that is still current.
        lifetime(server); Path before = server.getWorldPath(LevelResource.ROOT).toRealPath();
        Input probed = probe(before); lifetime(server);
        if (!before.equals(server.getWorldPath(LevelResource.ROOT).toRealPath())) throw new IOException("World root changed during config read");
        PveTravelBootstrap bootstrap = new PveTravelBootstrap(server, before, probed);
        // Inactive bootstraps hold no lock or handles, so close has nothing to release.
        if (probed.activation.isEmpty()) return bootstrap;
        try {
            // An enabled config needs non-null file keys, because every later identity check
            // compares keys.
            probed.requireStable(); bootstrap.lock = EncounterWorldLock.beforeLevels(event);
            // The lock is registered first, so the ledger's newest-first close releases it last,
            // after the directory handles.
            bootstrap.handles.add("world-lock binding (not vanilla storage)", bootstrap.lock);
            if (bootstrap.lock.owner() != server || !bootstrap.lock.root().equals(before))
                throw new IOException("Exact world-lock owner/root mismatch");
            bootstrap.lock.verify(before); probed.verify(true);
            // From here on, primalrealms and the config are reached relative to this open handle
            // without following links, not by pathname.
            DirectoryStream<Path> stream = Files.newDirectoryStream(before);
            bootstrap.handles.add("world directory", stream); bootstrap.worldHandle = secure(stream);
            bootstrap.verifyWorldHandle();
            bootstrap.policyHandle = bootstrap.worldHandle.newDirectoryStream(bootstrap.relative("primalrealms"), LinkOption.NOFOLLOW_LINKS);
            bootstrap.handles.add("primalrealms directory", bootstrap.policyHandle); bootstrap.verifyPolicyHandle();
            // The bytes read through the handles must equal the bytes that were parsed. Otherwise
            // the activation could describe a different file than the one enrolled.
            byte[] bytes = bootstrap.secureConfigRead(); if (!Arrays.equals(probed.raw, bytes))
                throw new IOException("Config bytes changed before secure enrollment");
            bootstrap.lock.verify(before); probed.verify(true); return bootstrap;
        } catch (IOException | RuntimeException | LinkageError failure) { throw bootstrap.abort("Enabled PvE bootstrap preparation failed", failure); }
    }

    public Optional<PveHomeStore> started(ServerStartedEvent event, String worldBinding) throws IOException {
        // The event must carry the same server instance that beforeLevels saw.
        thread(); if (event == null || event.getServer() != owner) throw new IOException("Same actual Started server required");
        // Inactive instances only check the server lifetime and set no flag, so this call may
        // repeat.
        if (inactive()) { lifetime(owner); return Optional.empty(); }
        if (phase != Phase.PREPARED || startedAttempted) throw new IOException("PvE Started binding already attempted or retired");
        startedAttempted = true;
        try {
            // The binding must equal the world folder's name. For root /srv/worlds/alpha only
            // "alpha" passes; a blank binding or one longer than 256 characters fails first.
            if (worldBinding == null || worldBinding.isBlank() || worldBinding.length() > 256
                    || !worldBinding.equals(root.getFileName().toString()))
                throw new IOException("Actual existing world binding required");
            this.worldBinding = worldBinding; lock.loaded(event); lock.currentLoaded();
            input.verify(true); verifyWorldHandle(); verifyPolicyHandle();
            // The config is re-read through the relative handles and compared with the enrolled
            // bytes once more.
            if (!Arrays.equals(input.raw, secureConfigRead())) throw new IOException("Config changed between lifecycle events");
            // The phase moves to STARTED before the fence, because loadedFenceChecked rejects any
            // phase except STARTED, RUNTIME_CREATED and RETIRED.
            openHomeDirectory(); phase = Phase.STARTED; loadedFence();
            // The home files get the fence and the directory-sync gate as callbacks, so storage
            // work re-enters this bootstrap's identity checks.
            PveHomeFiles files = new PveHomeFiles(home.path, homeHandle, this::loadedFence, this::forceAllowedDirectory);
            homeStore = new PveHomeStore(files, this.worldBinding); loadedFence();
            return Optional.of(homeStore);
        } catch (IOException | RuntimeException | LinkageError failure) {
            throw abort("Enabled PvE Started/storage binding failed", failure);
        }
    }

    public Optional<PveTravelRuntime> createRuntime(Authorities authorities) throws IOException {
        thread(); if (inactive()) return Optional.empty();
        // Any second call fails, even after a success, carrying the earlier creation failure as
        // cause (null if creation succeeded).
        if (runtimeAttempted) throw new Failure("Runtime creation already attempted; no automatic retry", creationFailure, this);
        if (phase != Phase.STARTED || homeStore == null || runtime != null || retirementAttempted || retired)
            throw new IOException("One live Started runtime factory call required");
        // orElseThrow cannot fail here because inactive instances returned above.
        authorities = Objects.requireNonNull(authorities); PveTravelConfig.Activation active = input.activation.orElseThrow();
        // A label mismatch throws before runtimeAttempted is set, so a call with corrected
        // authorities can still proceed.
        if (!active.claimAuthority().equals(authorities.claimAuthority) || !active.hazardReview().equals(authorities.hazardReview))
            throw new IOException("Reviewed authority/hazard labels do not match the activation");
        runtimeAttempted = true;
        try {
            loadedFence(); runtime = new PveTravelRuntime(owner, active.settings(), homeStore, authorities.claims, authorities.modes);
            phase = Phase.RUNTIME_CREATED; return Optional.of(runtime);
        } catch (Throwable failure) {
            // The state becomes HELD and no handles are closed. Errors propagate unwrapped;
            // everything else is wrapped with this bootstrap retained.
            creationFailure = failure; phase = Phase.HELD;
            if (failure instanceof Error error) throw error;
            throw new Failure("Runtime creation held; owner retained without retry", failure, this);
        }
    }

    public void retireTravel() throws IOException {
        // A repeat call returns quietly after a successful retirement and otherwise reports the
        // recorded failure without retrying.
        thread(); if (retirementAttempted) {
            if (retired) return;
            throw new Failure("Travel retirement was uncertain; no automatic retry", retirementFailure, this);
        }
        retirementAttempted = true;
        // Without a runtime there is nothing to deactivate. The phase becomes RETIRED unless it is
        // already HELD, FAILED or CLOSED.
        if (runtime == null) { retired = true; if (phase != Phase.HELD && phase != Phase.FAILED && phase != Phase.CLOSED) phase = Phase.RETIRED; return; }
        try {
            runtime.deactivate();
            // If the runtime reports cleanup still held, this counts as a failure, so the handles
            // stay open for it.
            if (runtime.cleanupHeld()) throw new IOException("Owned travel cleanup uncertain; storage capabilities retained");
            retired = true; phase = Phase.RETIRED;
        } catch (Throwable failure) {
            // HELD blocks close through the runtime/retired check, so storage handles survive an
            // uncertain cleanup.
            retirementFailure = failure; phase = Phase.HELD;
            if (failure instanceof Error error) throw error;
            throw new Failure("Travel cleanup requires Root disposition; no filesystem handles closed", failure, this);
        }
    }

    @Override
    public void close() throws IOException {
        // close is idempotent once CLOSED.
        thread(); if (phase == Phase.CLOSED) return;
        // With a live runtime, retirement must have succeeded first; after a failed retirement the
        // cause is attached.
        if (runtime != null && !retired) throw new Failure("Retire the travel runtime once before closing its storage", retirementFailure, this);
        // An earlier uncertain close makes the ledger refuse all further closing, so this fails
        // before attempting anything.
        if (handles.uncertain()) throw new Failure("Earlier handle close outcome uncertain; no retry", handles.lastFailure, this);
        // A close failure stops the newest-first walk, leaving older handles open and the phase
        // HELD.
        Throwable failure = handles.closeOnce(null); if (failure != null) { phase = Phase.HELD; throw new Failure("Bootstrap close uncertain; remaining ancestors retained", failure, this); }
        phase = Phase.CLOSED;
    }

    private Failure abort(String message, Throwable failure) {
        // Close failures are added as suppressed to the original failure, which stays the cause.
        // The phase is HELD if any close was uncertain and FAILED otherwise.
        Throwable cleanup = handles.closeOnce(failure); phase = handles.uncertain() ? Phase.HELD : Phase.FAILED;
        return new Failure(message, cleanup, this);
    }

    public Phase phase() { return phase; } public MinecraftServer owner() { return owner; } public Path root() { return root; }
    public Optional<PveTravelConfig.Activation> activation() { return input.activation; }
    /**
     * A copy is returned so callers cannot alter the enrolled bytes.
     */
    public Optional<byte[]> configurationBytes() { return input.raw == null ? Optional.empty() : Optional.of(input.raw.clone()); }
    /**
     * Returns the SHA-256 of the enrolled bytes as 64 lowercase hex characters.
     */
    public Optional<String> configurationSha256() { return input.raw == null ? Optional.empty() : Optional.of(hash(input.raw)); }
    public boolean createdHomeDirectory() { return createdHome; }
    /**
     * Each entry reads as label plus state, for example "world directory: CLOSED".
     */
    public List<String> retainedHandleStates() { return handles.states(); }

    private boolean inactive() { return phase == Phase.INACTIVE_MISSING || phase == Phase.INACTIVE_DISABLED; }
    private void thread() throws IOException { if (Thread.currentThread() != thread) throw new IOException("Bootstrap owner thread required"); }
    /**
     * Requires the caller to be on the server thread, the server to be the one the lifecycle hooks
     * report as current, and the server neither stopped nor shut down.
     */
    private static void lifetime(MinecraftServer server) throws IOException {
        if (!server.isSameThread() || ServerLifecycleHooks.getCurrentServer() != server || server.isStopped() || server.isShutdown())
            throw new IOException("Current actual server lifetime required");
    }
    /**
     * Builds a single-name relative path on the root's filesystem; secure-stream operations
     * resolve such paths against the stream's open directory.
     */
    private Path relative(String name) { return root.getFileSystem().getPath(name); }
    /**
     * Where the platform's stream is not a SecureDirectoryStream, enabling the feature fails
     * instead of falling back to pathnames.
     */
    private static SecureDirectoryStream<Path> secure(DirectoryStream<Path> stream) throws IOException {
        if (!(stream instanceof SecureDirectoryStream<Path> secure)) throw new IOException("Enabled PvE feature requires secure relative filesystem support");
        return secure;
    }
    /**
     * Reads attributes of the directory the stream is open on, requiring a non-null file key for
     * identity comparisons.
     */
    private static BasicFileAttributes handleAttrs(SecureDirectoryStream<Path> stream) throws IOException {
        BasicFileAttributeView view = stream.getFileAttributeView(BasicFileAttributeView.class); if (view == null) throw new IOException("Directory handle attributes unavailable");
        BasicFileAttributes attrs = view.readAttributes(); if (!attrs.isDirectory() || attrs.isSymbolicLink() || attrs.fileKey() == null) throw new IOException("Stable directory capability required"); return attrs;
    }
    /**
     * Reads a named entry without following links. Callers check its type themselves.
     */
    private static BasicFileAttributes entry(SecureDirectoryStream<Path> stream, Path name) throws IOException {
        BasicFileAttributeView view = stream.getFileAttributeView(name, BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS); if (view == null) throw new IOException("Relative entry metadata unavailable"); return view.readAttributes();
    }
    /**
     * A matching file key shows that the pathname still names the directory the handle has open.
     */
    private void verifyWorldHandle() throws IOException { input.world.verify(true); if (!input.world.key.equals(handleAttrs(worldHandle).fileKey())) throw new IOException("World pathname/handle differ"); }
    /**
     * primalrealms must agree three ways: the pathname fingerprint, the entry seen through the
     * world handle, and the policy handle's own key.
     */
    private void verifyPolicyHandle() throws IOException { verifyWorldHandle(); input.parent.verify(true); BasicFileAttributes parent = entry(worldHandle, relative("primalrealms"));
        if (!parent.isDirectory() || parent.isSymbolicLink() || !input.parent.key.equals(parent.fileKey()) || !input.parent.key.equals(handleAttrs(policyHandle).fileKey())) throw new IOException("Primalrealms pathname/parent/handle differ"); }
    /**
     * Opens the config relative to the policy handle without following links. It re-stats the
     * entry afterward and requires the same key, size and modified time.
     */
    private byte[] secureConfigRead() throws IOException {
        verifyPolicyHandle(); input.file.verify(true); BasicFileAttributes before = entry(policyHandle, relative("pve-travel.json"));
        requireRegular(before); if (!input.file.key.equals(before.fileKey())) throw new IOException("Config relative identity differs");
        byte[] bytes; try (SeekableByteChannel channel = policyHandle.newByteChannel(relative("pve-travel.json"), Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS))) { bytes = readBounded(channel); }
        sameFile(before, entry(policyHandle, relative("pve-travel.json")), true); input.verify(true); return bytes;
    }
    /**
     * A missing pve-homes is created by pathname, checked against the entry seen through the
     * policy handle, then made durable: first the parent, then the new directory.
     */
    private void openHomeDirectory() throws IOException {
        lock.currentLoaded(); verifyPolicyHandle(); Path name = relative("pve-homes"); Path lexical = input.parent.path.resolve(name); BasicFileAttributes attrs;
        try { attrs = entry(policyHandle, name); } catch (NoSuchFileException absent) {
            // If another process creates pve-homes between the lookup and this call,
            // createDirectory throws and the attempt fails.
            lock.currentLoaded(); verifyPolicyHandle(); Files.createDirectory(lexical); createdHome = true;
            home = Finger.capture(lexical, true); home.requireStable(); verifyPolicyHandle();
            if (!home.key.equals(entry(policyHandle, name).fileKey())) throw new IOException("Created home-directory identity differs");
            DirectoryDurability.force(input.parent.path); verifyPolicyHandle(); home.verify(true);
            DirectoryDurability.force(lexical); verifyPolicyHandle(); home.verify(true); attrs = entry(policyHandle, name);
        }
        if (!attrs.isDirectory() || attrs.isSymbolicLink() || attrs.fileKey() == null) throw new IOException("Existing home entry is not a stable real directory");
        // An existing directory is fingerprinted here; a newly created one already was.
        if (home == null) home = Finger.capture(lexical, true); home.requireStable(); if (!home.key.equals(attrs.fileKey())) throw new IOException("Home pathname and named entry differ");
        // Registered last, so the ledger closes this handle first.
        homeHandle = policyHandle.newDirectoryStream(name, LinkOption.NOFOLLOW_LINKS); handles.add("pve-homes directory", homeHandle); verifyPolicyHandle(); home.verify(true);
        if (!home.key.equals(handleAttrs(homeHandle).fileKey()) || !home.key.equals(entry(policyHandle, name).fileKey())) throw new IOException("Home directory open identity differs");
    }
    private void loadedFence() throws IOException {
        // Any failure becomes a HomeCheckpoint.GlobalFault; one that is already a GlobalFault
        // passes through unwrapped.
        try { loadedFenceChecked(); } catch (HomeCheckpoint.GlobalFault fault) { throw fault; } catch (IOException | RuntimeException failure) { throw new HomeCheckpoint.GlobalFault("Actual bootstrap world/root/ancestor fence failed", failure); }
    }
    private void loadedFenceChecked() throws IOException {
        thread(); if (phase != Phase.STARTED && phase != Phase.RUNTIME_CREATED && phase != Phase.RETIRED) throw new IOException("Home lifecycle not loaded/retained");
        // Re-checks the lock, server lifetime, every fingerprint and the pve-homes entry before
        // each storage step.
        lock.currentLoaded(); lifetime(owner); input.verify(true); verifyPolicyHandle(); home.verify(true); BasicFileAttributes attrs = entry(policyHandle, relative("pve-homes"));
        if (!attrs.isDirectory() || attrs.isSymbolicLink() || !home.key.equals(attrs.fileKey()) || !home.key.equals(handleAttrs(homeHandle).fileKey())) throw new IOException("Home root/ancestor/handle identity changed");
    }
    private void forceAllowedDirectory(Path requested) throws IOException {
        // The path must already be absolute and normalized. A relative path, or
        // /w/primalrealms/pve-homes/../x, differs after normalization and is rejected.
        loadedFence(); Path target = requested.toAbsolutePath().normalize(); if (!target.equals(requested)) throw new IOException("Exact canonical sync path required");
        // Only the home root, or one of its direct children, may be synced.
        Finger actor = null; if (!target.equals(home.path)) {
            if (!Objects.equals(target.getParent(), home.path)) throw new IOException("Sync outside owned home root refused");
            // The name must round-trip through UUID. Uppercase
            // "123E4567-E89B-12D3-A456-426614174000" parses but prints in lowercase, so it is
            // refused.
            String name = target.getFileName().toString(); try { if (!UUID.fromString(name).toString().equals(name)) throw new IllegalArgumentException(); }
            catch (IllegalArgumentException invalid) { throw new IOException("Actor UUID sync path required", invalid); }
            // The child's pathname key must match the entry seen through the home handle.
            actor = Finger.capture(target, true); actor.requireStable(); if (!actor.key.equals(entry(homeHandle, relative(name)).fileKey())) throw new IOException("Actor sync path/parent identity differs");
        }
        Throwable syncFailure = null;
        try { DirectoryDurability.force(target); }
        catch (IOException | RuntimeException | LinkageError failure) { syncFailure = failure; throw failure; }
        finally {
            // The fence re-runs after the sync in all cases. A post-sync failure is thrown when
            // the sync succeeded and suppressed onto the sync failure otherwise.
            try {
                loadedFence(); if (actor != null) { actor.verify(true); if (!actor.key.equals(entry(homeHandle, relative(target.getFileName().toString())).fileKey())) throw new IOException("Actor sync directory changed"); }
            } catch (IOException | RuntimeException | LinkageError postFailure) {
                if (syncFailure == null) throw postFailure;
                if (syncFailure != postFailure) syncFailure.addSuppressed(postFailure);
            }
        }
    }

    /**
     * The parent and file fingers are null when primalrealms or the config is absent; raw is
     * copied on construction.
     */
    private record Input(Finger world, Finger parent, Finger file, byte[] raw, Optional<PveTravelConfig.Activation> activation) {
        Input(Finger world, Finger parent, Finger file, byte[] raw, Optional<PveTravelConfig.Activation> activation) {
            this.world = world; this.parent = parent; this.file = file; this.raw = raw == null ? null : raw.clone(); this.activation = activation;
        }
        void requireStable() throws IOException { world.requireStable(); if (parent != null) parent.requireStable(); if (file != null) file.requireStable(); }
        void verify(boolean strict) throws IOException { world.verify(strict); if (parent != null) parent.verify(strict); if (file != null) file.verify(strict); }
    }
    /**
     * Records a path's identity by its file key, size and modified time.
     */
    private record Finger(Path path, boolean directory, Object key, long size, FileTime modified) {
        static Finger capture(Path path, boolean directory) throws IOException {
            BasicFileAttributes attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            // The path must be absolute, normalized and equal to its real path, so no symlink
            // component anywhere qualifies; its type must match the requested kind.
            if (attrs.isSymbolicLink() || (directory ? !attrs.isDirectory() : !attrs.isRegularFile()) || !path.isAbsolute() || !path.equals(path.normalize()) || !path.equals(path.toRealPath())) throw new IOException("Canonical nonlinked config/root entry required");
            if (!directory) requireRegular(attrs);
            return new Finger(path, directory, attrs.fileKey(), attrs.size(), attrs.lastModifiedTime());
        }
        void requireStable() throws IOException { if (key == null) throw new IOException("Enabled configuration requires stable file identities"); }
        void verify(boolean strict) throws IOException {
            if (strict) requireStable(); Finger now = capture(path, directory);
            // Directories are compared by key only, since their size and time change as entries
            // are added. Files must also keep size and modified time. Non-strict checks accept two
            // null keys.
            if (!Objects.equals(key, now.key) || !directory && (size != now.size || !modified.equals(now.modified))) throw new IOException("Config/root identity changed");
        }
    }
    private static Input probe(Path before) throws IOException {
        Finger world = Finger.capture(before, true); Finger parent;
        // Absence is checked only at these two steps; each returns an Input with raw null, giving
        // INACTIVE_MISSING.
        try { parent = Finger.capture(before.resolve("primalrealms"), true); } catch (NoSuchFileException absent) { world.verify(false); return new Input(world, null, null, null, Optional.empty()); }
        Finger file; try { file = Finger.capture(parent.path.resolve("pve-travel.json"), false); } catch (NoSuchFileException absent) { world.verify(false); parent.verify(false); return new Input(world, parent, null, null, Optional.empty()); }
        byte[] raw; try (SeekableByteChannel channel = Files.newByteChannel(file.path, Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS))) { raw = readBounded(channel); }
        // Keys are not required at this point, so a disabled config works even where the
        // filesystem supplies no file keys.
        world.verify(false); parent.verify(false); file.verify(false); return new Input(world, parent, file, raw, parseBytes(raw));
    }
    static Optional<PveTravelConfig.Activation> parseBytes(byte[] raw) throws IOException {
        if (raw == null || raw.length == 0 || raw.length > MAX_CONFIG) throw new IOException("PvE config must be 1..65536bytes");
        // The default UTF-8 decoder reports malformed input, so bytes that are not UTF-8 throw
        // here before parsing. The parser receives a copy.
        StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)); try { return PveTravelConfig.parse(raw.clone()); }
        catch (RuntimeException invalid) { throw new IOException("Invalid PvE travel configuration; no defaults or activation", invalid); }
    }
    static byte[] readBounded(SeekableByteChannel channel) throws IOException {
        // The declared size must be 1 to 65536 before reading.
        long declared = channel.size(); if (declared < 1 || declared > MAX_CONFIG) throw new IOException("Config size bound");
        // One spare byte detects growth past the declared size.
        ByteBuffer buffer = ByteBuffer.allocate(MAX_CONFIG + 1); int steps = 0;
        // Reading stops when the buffer fills or at end of stream. The step bound stops a channel
        // that keeps returning zero bytes.
        while (buffer.hasRemaining()) { if (++steps > MAX_CONFIG + 2) throw new IOException("Config read progress bound"); if (channel.read(buffer) == -1) break; }
        // For example, a file declared at 100 bytes that grows to 120 during the read ends at
        // position 120, not 100, and is rejected.
        if (buffer.position() != declared || buffer.position() > MAX_CONFIG || channel.size() != declared) throw new IOException("Config changed or exceeded read bound");
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
    private static void requireRegular(BasicFileAttributes attrs) throws IOException { if (!attrs.isRegularFile() || attrs.isSymbolicLink() || attrs.size() < 1 || attrs.size() > MAX_CONFIG) throw new IOException("Bounded regular nonlinked config required"); }
    private static void sameFile(BasicFileAttributes before, BasicFileAttributes after, boolean strict) throws IOException {
        // Key, size and modified time must all match. In strict mode both keys must be non-null.
        requireRegular(before); requireRegular(after); if (strict && (before.fileKey() == null || after.fileKey() == null) || !Objects.equals(before.fileKey(), after.fileKey()) || before.size() != after.size() || !before.lastModifiedTime().equals(after.lastModifiedTime())) throw new IOException("Config relative file changed");
    }
    /**
     * Every Java platform must supply SHA-256, so a missing algorithm is treated as impossible.
     */
    private static String hash(byte[] value) { try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value)); } catch (NoSuchAlgorithmException impossible) { throw new AssertionError(impossible); } }

    // Closes registered handles newest first, at most once; a failed close leaves the remaining handles untouched.
    static final class CloseLedger {
        /**
         * An entry goes from OPEN to CLOSED, or to UNCERTAIN if its close threw; it never returns
         * to OPEN.
         */
        private static final class Entry { final String label; final AutoCloseable value; String state = "OPEN"; Entry(String label, AutoCloseable value) { this.label = label; this.value = value; } }
        private final List<Entry> entries = new ArrayList<>(); private Throwable lastFailure;
        void add(String label, AutoCloseable value) { entries.add(new Entry(label, Objects.requireNonNull(value))); }
        boolean uncertain() { return entries.stream().anyMatch(entry -> entry.state.equals("UNCERTAIN")); }
        List<String> states() { return entries.stream().map(entry -> entry.label + ": " + entry.state).toList(); }
        Throwable closeOnce(Throwable existing) {
            // Once any entry is uncertain, no further handle is closed.
            if (uncertain()) return append(existing, new IOException("Earlier close uncertain; all retained handles left untouched"));
            for (int index = entries.size() - 1; index >= 0; index--) {
                // Entries that are already closed are skipped, so repeated calls never close a
                // handle twice.
                Entry entry = entries.get(index); if (!entry.state.equals("OPEN")) continue;
                try { entry.value.close(); entry.state = "CLOSED"; }
                catch (Throwable failure) { entry.state = "UNCERTAIN"; lastFailure = failure; return append(existing, failure); }
            }
            return existing;
        }
        /**
         * Guards against self-suppression, which addSuppressed rejects.
         */
        private static Throwable append(Throwable existing, Throwable failure) { if (existing == null) return failure; if (existing != failure) existing.addSuppressed(failure); return existing; }
    }
}
