/*
 * Persists one checksummed home record per actor through a Backend, and chains each record to its
 * predecessor by hash and revision so that a load can verify the last two checkpoints before
 * trusting the stored point. owned reads and verifies a record; save and remove encode a new
 * record and pass it to HomeCheckpoint.publish together with the caller's permission action. Every
 * public path calls globalFence before and after its IO. classify sorts failures into a store-wide
 * hold, which blocks all later calls, or a per-actor quarantine, which blocks only that actor. All
 * calls must come from the thread that built the store.
 */
package com.raldelor.hub.pve;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** Explicit actor-scoped recoverable home state for server-owner-thread use only. */
public final class PveHomeStore implements PveTravelRuntime.HomeAuthority {
    /**
     * When create is false, open may return null for an actor with no files: owned treats that as
     * no home, and remove refuses.
     */
    public interface Backend { HomeCheckpoint.Files open(UUID actor, boolean create) throws IOException; void fence() throws IOException; }
    private record Home(UUID actor, long revision, String previous, PveTravel.Point point) {}
    /**
     * This is the only thread allowed to call the store, and globalFence compares against it on
     * every operation.
     */
    private final Thread owner = Thread.currentThread();
    private final Backend backend; private final String worldBinding;
    private final Set<UUID> quarantine = new HashSet<>(); private boolean globalHeld;
    /**
     * A first-revision record must carry exactly this value as its previous hash, and read rejects
     * it otherwise.
     */
    private static final String GENESIS = "0".repeat(64);
    public PveHomeStore(Backend backend, String worldBinding) throws IOException {
        this.backend = Objects.requireNonNull(backend);
        // The binding is written into every record and checked on decode, so records made under a
        // different binding are rejected as corrupt.
        if (worldBinding == null || worldBinding.isBlank() || worldBinding.length() > 256) throw new IllegalArgumentException("World binding");
        // Fencing at construction makes a failing backend fence surface immediately as a
        // GlobalFault from the constructor.
        this.worldBinding = worldBinding; globalFence();
    }
    private void globalFence() throws IOException {
        // Nothing in this class ever clears globalHeld, so the hold is permanent. A single call
        // from a foreign thread sets it and stops every later operation.
        if (globalHeld || Thread.currentThread() != owner) { globalHeld = true; throw new HomeCheckpoint.GlobalFault("Home world/owner held", null); }
        try { backend.fence(); } catch (IOException | RuntimeException e) { globalHeld = true; throw new HomeCheckpoint.GlobalFault("Actual home world/directory/lock fence failed", e); }
    }
    /**
     * The global fence runs first, so a world-level failure takes precedence over the actor's
     * quarantine state.
     */
    private void guard(UUID actor) throws IOException { globalFence(); if (quarantine.contains(actor)) throw new HomeCheckpoint.ActorFault("Actor home quarantined; retain recovery files"); }
    @Override public Optional<PveTravel.Base> owned(UUID actor) {
        Objects.requireNonNull(actor);
        try {
            guard(actor);
            try (HomeCheckpoint.Files files = backend.open(actor, false)) {
                // A null result means the actor has never saved a home, but the world is still
                // fenced before reporting empty.
                if (files == null) { globalFence(); return Optional.empty(); }
                // The record is verified against its predecessor by read, and the result is only
                // returned if the fence still passes afterwards.
                HomeCheckpoint.State state = HomeCheckpoint.read(files); Home home = read(actor, state); globalFence();
                // A removed record has a null point and reports no home. The Base stamp is the
                // hash of the current record bytes, which remove later requires as expectedStamp.
                return home == null || home.point == null ? Optional.empty()
                        : Optional.of(new PveTravel.Base(actor, "player-pve-home", HomeCheckpoint.sha(state.current()), home.point));
            }
        } catch (IOException | RuntimeException e) { classify(actor, e); throw new IllegalStateException(globalHeld ? "Home world held" : "This actor's home is held", e); }
    }
    @Override public void save(UUID actor, PveTravel.Point point, Runnable action) throws IOException {
        Objects.requireNonNull(actor); Objects.requireNonNull(point); Objects.requireNonNull(action);
        // The dimension is checked before any fence or IO, so a wrong dimension is refused without
        // touching the backend.
        if (!point.dimension().equals("minecraft:overworld")) throw new HomeCheckpoint.Refused("Home requires existing PvE Overworld");
        globalFence();
        try {
            // The action is first run with no files open, and a PermissionDenied becomes a
            // Refused, which classify does not quarantine unless it carries an ActorFault or
            // suppressed errors.
            try { action.run(); } catch (HomeCheckpoint.PermissionDenied e) { HomeCheckpoint.Refused refused = HomeCheckpoint.permissionRefusal("Home authority/location refused before IO", e); globalFence(); throw refused; }
            guard(actor);
            try (HomeCheckpoint.Files files = Objects.requireNonNull(backend.open(actor, true))) {
                HomeCheckpoint.State state = HomeCheckpoint.read(files); Home previous = read(actor, state);
                // An unchanged point writes no new revision; the action is run again only to
                // re-confirm permission while the files are open.
                if (previous != null && Objects.equals(previous.point, point)) {
                    try { action.run(); } catch (HomeCheckpoint.PermissionDenied e) { HomeCheckpoint.Refused refused = HomeCheckpoint.permissionRefusal("Home permission/location refused without mutation", e); globalFence(); throw refused; }
                    globalFence();
                    return;
                }
                // Refusing at Long.MAX_VALUE keeps revision + 1 from wrapping negative, which read
                // would reject as a corrupt chain.
                if (previous != null && previous.revision == Long.MAX_VALUE) throw new HomeCheckpoint.Refused("Home revision overflow; retain current/predecessor");
                // For example, a current revision 4 yields revision 5 whose previous field is the
                // hash of the revision-4 bytes; with no record, the result is revision 1 chained
                // to GENESIS.
                HomeCheckpoint.publish(files, state, encode(new Home(actor, previous == null ? 1 : previous.revision + 1,
                        previous == null ? GENESIS : HomeCheckpoint.sha(state.current()), point)), action); globalFence();
            }
        } catch (IOException | RuntimeException e) {
            // Classification happens before rethrowing, so the hold or quarantine is already in
            // place when the caller sees the error.
            classify(actor, e);
            if (e instanceof HomeCheckpoint.Refused refused) throw refused;
            // Every failure that is not a plain refusal becomes an IOException, with a message
            // that says whether all homes or only this actor's home is held.
            throw new IOException(globalHeld ? "Home world fence failure; all home operations held" : "Actor home save unconfirmed; preserve actor recovery files", e);
        }
    }
    @Override public void remove(UUID actor, String expectedStamp, Runnable precondition) throws IOException {
        Objects.requireNonNull(actor); Objects.requireNonNull(precondition);
        // The stamp must have the 64 lowercase hex form that owned hands out, and the fence runs
        // only after that check passes.
        if (expectedStamp == null || !expectedStamp.matches("[0-9a-f]{64}")) throw new HomeCheckpoint.Refused("Home stamp required"); globalFence();
        try {
            try { precondition.run(); } catch (HomeCheckpoint.PermissionDenied e) { HomeCheckpoint.Refused refused = HomeCheckpoint.permissionRefusal("Home removal authority refused before IO", e); globalFence(); throw refused; }
            guard(actor);
            try (HomeCheckpoint.Files files = backend.open(actor, false)) {
                if (files == null) throw new HomeCheckpoint.Refused("No current PvE home");
                HomeCheckpoint.State state = HomeCheckpoint.read(files); Home previous = read(actor, state);
                if (previous == null || previous.point == null) throw new HomeCheckpoint.Refused("No current PvE home");
                // The stamp acts as a compare-and-set: if any save or removal landed after the
                // caller read the home, its hash differs and removal is refused.
                if (!expectedStamp.equals(HomeCheckpoint.sha(state.current()))) throw new HomeCheckpoint.Refused("Home changed before removal");
                if (previous.revision == Long.MAX_VALUE) throw new HomeCheckpoint.Refused("Home revision overflow; retain current/predecessor");
                // Removal writes a new revision with a null point instead of deleting files, so
                // the hash chain and predecessor stay verifiable.
                HomeCheckpoint.publish(files, state, encode(new Home(actor, previous.revision + 1, HomeCheckpoint.sha(state.current()), null)), precondition);
                globalFence();
            }
        } catch (IOException | RuntimeException e) {
            classify(actor, e);
            if (e instanceof HomeCheckpoint.Refused refused) throw refused;
            throw new IOException(globalHeld ? "Home world fence failure; all home operations held" : "Actor home removal unconfirmed; preserve actor recovery files", e);
        }
    }
    /**
     * The layout is magic int, format (2 with a point, 3 for a removal), world binding, actor UUID
     * as two longs, revision, previous hash, then either the point fields or the REMOVED marker.
     */
    private byte[] encode(Home home) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(0x50564548); out.writeInt(home.point == null ? 3 : 2); out.writeUTF(worldBinding);
            out.writeLong(home.actor.getMostSignificantBits()); out.writeLong(home.actor.getLeastSignificantBits());
            out.writeLong(home.revision); out.writeUTF(home.previous);
            if (home.point == null) out.writeUTF("REMOVED");
            else { out.writeUTF(home.point.dimension()); out.writeInt(home.point.x()); out.writeInt(home.point.y()); out.writeInt(home.point.z()); }
        }
        // The 64-hex-character hash of the body is appended as 32 raw bytes, which decode strips
        // and compares.
        byte[] body = bytes.toByteArray(); bytes.writeBytes(HexFormat.of().parseHex(HomeCheckpoint.sha(body))); return bytes.toByteArray();
    }
    private Home decode(byte[] bytes) throws IOException {
        // The size bounds reject truncated or oversized files before any hashing.
        if (bytes.length < 64 || bytes.length > 4096) throw new HomeCheckpoint.ActorFault("Home record size");
        // The content is everything except the trailing 32 digest bytes, and it is compared in
        // constant time with MessageDigest.isEqual.
        byte[] content = Arrays.copyOf(bytes, bytes.length - 32);
        if (!MessageDigest.isEqual(Arrays.copyOfRange(bytes, bytes.length - 32, bytes.length), HexFormat.of().parseHex(HomeCheckpoint.sha(content)))) throw new HomeCheckpoint.ActorFault("Home record checksum mismatch");
        // Truncated content, or an IllegalArgumentException raised while building the fields, is
        // reported as a corrupt-record ActorFault.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(content))) {
            if (in.readInt() != 0x50564548) throw new HomeCheckpoint.ActorFault("Home magic mismatch");
            // Only formats 2 and 3 are accepted, and the embedded binding must equal this store's
            // binding exactly.
            int format = in.readInt(); if ((format != 2 && format != 3) || !in.readUTF().equals(worldBinding)) throw new HomeCheckpoint.ActorFault("Home schema/world mismatch");
            UUID actor = new UUID(in.readLong(), in.readLong()); long revision = in.readLong(); String previous = in.readUTF(); PveTravel.Point point = null;
            // A format-3 record must carry the REMOVED marker and a revision of at least 2, since
            // a removal always follows an existing record.
            if (format == 2) point = new PveTravel.Point(in.readUTF(), in.readInt(), in.readInt(), in.readInt());
            else if (!in.readUTF().equals("REMOVED") || revision < 2) throw new HomeCheckpoint.ActorFault("Invalid removed-home record");
            // Leftover bytes after the last field make the record invalid, as does a non-Overworld
            // point.
            if (!previous.matches("[0-9a-f]{64}") || (point != null && !point.dimension().equals("minecraft:overworld")) || in.available() != 0) throw new HomeCheckpoint.ActorFault("Home fields");
            return new Home(actor, revision, previous, point);
        } catch (IllegalArgumentException | EOFException e) { throw new HomeCheckpoint.ActorFault("Corrupt home record", e); }
    }
    /**
     * Returns null when there is no current record. Otherwise it checks the current record against
     * the actor and checks exactly one predecessor step: revision 1 must have no predecessor and a
     * GENESIS link, and revision n needs a predecessor of revision n-1 for the same actor whose
     * hash equals the current record's previous field.
     */
    private Home read(UUID actor, HomeCheckpoint.State state) throws IOException {
        if (state.current() == null) return null; Home home = decode(state.current());
        if (!home.actor.equals(actor) || home.revision < 1) throw new HomeCheckpoint.ActorFault("Home actor/revision mismatch");
        if (home.revision == 1) { if (state.predecessor() != null || !home.previous.equals(GENESIS)) throw new HomeCheckpoint.ActorFault("First-home checkpoint mismatch"); }
        else { if (state.predecessor() == null) throw new HomeCheckpoint.ActorFault("Home predecessor missing"); Home previous = decode(state.predecessor());
            if (!previous.actor.equals(actor) || previous.revision != home.revision - 1 || !home.previous.equals(HomeCheckpoint.sha(state.predecessor()))) throw new HomeCheckpoint.ActorFault("Home predecessor binding mismatch"); }
        return home;
    }
    /**
     * A GlobalFault anywhere in the cause chain triggers the store-wide hold. A plain Refused with
     * no ActorFault and no suppressed errors changes nothing. Every other failure quarantines the
     * actor, and no shown code ever lifts the quarantine.
     */
    private void classify(UUID actor, Throwable error) {
        if (HomeCheckpoint.has(error, HomeCheckpoint.GlobalFault.class)) globalHeld = true;
        else if (!(error instanceof HomeCheckpoint.Refused) || HomeCheckpoint.has(error, HomeCheckpoint.ActorFault.class) || error.getSuppressed().length != 0) quarantine.add(actor);
    }
    public boolean globalHeld() { return globalHeld; }
    public boolean quarantined(UUID actor) { return quarantine.contains(actor); }
}
