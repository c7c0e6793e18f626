/*
 * Installs a fixed set of five policy files into a new primalrealms directory under a world root,
 * as a transaction whose interruption can be detected. install copies and bounds the bundle and
 * validates it. It then writes a pending marker holding a manifest of SHA-256 hashes, creates the
 * directory, and writes and reads back each file. After revalidating, it writes a completion
 * marker naming the manifest hash and deletes the pending marker. Between steps it calls the
 * caller's Proof.recheck, compares the saved directory identities and calls Flush.force after
 * directory changes. A leftover pending marker makes refusePending fail, so later starts refuse an
 * interrupted setup.
 */
package com.raldelor.singleplayer;

import com.raldelor.ecology.FreshWorldPathIdentity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** Root-owned setup transaction guarded by a pending marker and a completion marker. */
public final class FreshPolicyTransaction {
  /**
   * The pending marker lives in the world root, while the completion marker is written inside the
   * primalrealms directory.
   */
  public static final String PENDING = ".primalrealms-setup.pending";
  public static final String COMPLETE = ".singleplayer-setup.complete";
  /**
   * install requires the bundle's key set to equal exactly these names, with none missing and none
   * extra.
   */
  private static final Set<String> REQUIRED =
      Set.of(
          "survival.json",
          "dimension-modes.json",
          "habitat-operator.json",
          "primate-population.json",
          "primate-interactions.json");

  private FreshPolicyTransaction() {}

  /** Read-only refusal when an incomplete setup is pending. */
  public static void refusePending(final Path root) throws IOException {
    absent(root.resolve(PENDING));
  }

  /**
   * Succeeds only when nothing exists at the path. Any entry, including a dangling symlink because
   * links are not followed, raises an IOException, and other I/O errors from readAttributes
   * propagate.
   */
  private static void absent(final Path path) throws IOException {
    try {
      Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
    } catch (final NoSuchFileException absent) {
      return;
    }
    throw new IOException(
        "Existing setup artifact requires explicit reconciliation: " + path.getFileName());
  }

  private static String hash(final byte[] bytes) {
    try {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    } catch (final NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-256, so this branch is treated as unreachable.
      throw new AssertionError(e);
    }
  }

  private static void writeNew(final Path path, final byte[] bytes) throws IOException {
    // CREATE_NEW fails if anything already exists at the path, so no existing file is overwritten;
    // force(true) flushes content and metadata before the caller flushes the directory.
    try (FileChannel channel =
        FileChannel.open(
            path,
            StandardOpenOption.CREATE_NEW,
            StandardOpenOption.WRITE,
            LinkOption.NOFOLLOW_LINKS)) {
      final ByteBuffer buffer = ByteBuffer.wrap(bytes);
      while (buffer.hasRemaining()) {
        // A write reporting no bytes is treated as a stall instead of looping forever.
        if (channel.write(buffer) <= 0) {
          throw new IOException("Policy write made no progress");
        }
      }
      channel.force(true);
    }
  }

  /**
   * Requires a regular, non-link file whose size and bytes equal expected. The extra one-byte read
   * must reach end-of-file, which catches a file that grew after the size check.
   */
  private static byte[] readExact(final Path path, final byte[] expected) throws IOException {
    final BasicFileAttributes first =
        Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
    if (!first.isRegularFile() || first.isSymbolicLink() || first.size() != expected.length) {
      throw new IOException("Setup artifact type/length changed");
    }
    try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)) {
      final ByteBuffer actual = ByteBuffer.allocate(expected.length);
      while (actual.hasRemaining()) {
        if (channel.read(actual) <= 0) {
          throw new IOException("Setup readback incomplete");
        }
      }
      if (channel.read(ByteBuffer.allocate(1)) != -1 || !Arrays.equals(expected, actual.array())) {
        throw new IOException("Setup readback bytes changed");
      }
      return actual.array();
    }
  }

  /**
   * expected is an identity captured earlier with FreshWorldPathIdentity.directory; a mismatch
   * means the directory was replaced or moved in between.
   */
  private static void identity(final Path path, final Object expected) throws IOException {
    if (!expected.equals(FreshWorldPathIdentity.directory(path))) {
      throw new IOException("Setup directory identity changed");
    }
  }

  public static String install(
      final Proof proof,
      final Map<String, byte[]> bundle,
      final Validator validator,
      final Flush flush)
      throws IOException {
    Objects.requireNonNull(proof);
    Objects.requireNonNull(validator);
    Objects.requireNonNull(flush);
    // A null bundle or any key set other than REQUIRED is refused before anything on disk is
    // touched.
    if (bundle == null || !bundle.keySet().equals(REQUIRED)) {
      throw new IOException("Exact complete single-player bundle required");
    }
    // TreeMap orders entries by name, so manifest lines and file write order are deterministic.
    final TreeMap<String, byte[]> copied = new TreeMap<>();
    int total = 0;
    for (final var entry : bundle.entrySet()) {
      final byte[] bytes = Objects.requireNonNull(entry.getValue()).clone();
      // Each file must be 1 byte to 1 MiB, and the running total at most 4 MiB. Five files of 900
      // KiB pass one by one, but the fifth brings the total to 4500 KiB, above 4096 KiB, and is
      // refused. Values are cloned, so later caller changes cannot alter what is written.
      if (bytes.length == 0 || bytes.length > (1024 * 1024) || (total += bytes.length) > (4 * 1024 * 1024)) {
        throw new IOException("Policy bundle bounds refused");
      }
      copied.put(entry.getKey(), bytes);
    }
    final Path root = proof.root();
    proof.recheck();
    final Object rootIdentity = FreshWorldPathIdentity.directory(root);
    // The validator gets its own read-only copy, so it cannot change the bytes that will be
    // written.
    validator.validate(root, copy(copied));
    proof.recheck();
    identity(root, rootIdentity);
    refusePending(root);
    final Path directory = root.resolve("primalrealms");
    absent(directory);
    flush.force(root);
    final String transaction = UUID.randomUUID().toString();
    // Manifest layout: schema, a random transaction id, the world folder name as Base64 of its
    // UTF-8 bytes, then one name=sha256-hex line per file in sorted order.
    final StringBuilder manifestText =
        new StringBuilder("schema=1\ntransaction=")
            .append(transaction)
            .append("\nworld-utf8-base64=")
            .append(Base64.getEncoder().encodeToString(root.getFileName().toString().getBytes(StandardCharsets.UTF_8)))
            .append('\n');
    for (final var entry : copied.entrySet()) {
      manifestText.append(entry.getKey()).append('=').append(hash(entry.getValue())).append('\n');
    }
    final byte[] manifest = manifestText.toString().getBytes(StandardCharsets.UTF_8);
    // The completion marker shares the transaction id and records the manifest hash; that same
    // hash is the method's return value.
    final byte[] complete =
        ("schema=1\ntransaction=" + transaction + "\nmanifest-sha256=" + hash(manifest) + "\n")
            .getBytes(StandardCharsets.UTF_8);
    final Path pending = root.resolve(PENDING);
    // These flags pick the catch path: a failure before deletion leaves the pending marker where
    // it is, and only a failure after deletion rewrites it.
    boolean pendingCreated = false;
    boolean pendingDeleted = false;
    try {
      proof.recheck();
      identity(root, rootIdentity);
      absent(directory);
      // The pending marker is written and flushed before the directory exists, so a crash at any
      // later point leaves it behind for refusePending to detect.
      writeNew(pending, manifest);
      pendingCreated = true;
      flush.force(root);
      proof.recheck();
      identity(root, rootIdentity);
      readExact(pending, manifest);
      Files.createDirectory(directory);
      final Object directoryIdentity = FreshWorldPathIdentity.directory(directory);
      flush.force(root);
      // The proof and both directory identities are rechecked before every file write, so a
      // changed world or a replaced directory stops the install part-way.
      for (final var entry : copied.entrySet()) {
        proof.recheck();
        identity(root, rootIdentity);
        identity(directory, directoryIdentity);
        writeNew(directory.resolve(entry.getKey()), entry.getValue());
      }
      flush.force(directory);
      for (final var entry : copied.entrySet()) {
        readExact(directory.resolve(entry.getKey()), entry.getValue());
      }
      // The second validation sees the files as written, and the readbacks on either side confirm
      // that nothing changed them during validation.
      validator.validate(root, copy(copied));
      for (final var entry : copied.entrySet()) {
        readExact(directory.resolve(entry.getKey()), entry.getValue());
      }
      // The completion marker is written only after every file has been verified, and the pending
      // marker is deleted only after the completion marker and the manifest read back intact.
      writeNew(directory.resolve(COMPLETE), complete);
      flush.force(directory);
      proof.recheck();
      identity(root, rootIdentity);
      identity(directory, directoryIdentity);
      readExact(directory.resolve(COMPLETE), complete);
      readExact(pending, manifest);
      Files.delete(pending);
      pendingDeleted = true;
      flush.force(root);
      proof.recheck();
      identity(root, rootIdentity);
      identity(directory, directoryIdentity);
      readExact(directory.resolve(COMPLETE), complete);
      return hash(manifest);
    } catch (final IOException | RuntimeException | Error e) {
      // A failure after the pending marker was removed restores it so the setup stays flagged.
      if (pendingCreated && pendingDeleted) {
        try {
          identity(root, rootIdentity);
          writeNew(pending, manifest);
          flush.force(root);
        } catch (final IOException | RuntimeException | Error suppressed) {
          // Failures while restoring the marker are attached to the original exception, which is
          // still the one rethrown.
          e.addSuppressed(suppressed);
        }
      }
      throw e;
    }
  }

  /** Fresh owned authority plus immediate stale/domain recheck. */
  public interface Proof {
    Path root();

    void recheck() throws IOException;
  }

  /** Directory durability effect isolated from file identity/readback. */
  public interface Flush {
    void force(Path directory) throws IOException;
  }

  /** Candidate validation, run before writing and again on the written files. */
  public interface Validator {
    void validate(Path root, Map<String, byte[]> candidateBundle) throws IOException;
  }

  /**
   * Both the map and every byte array are new, and the result is read-only, so a validator shares
   * no arrays with the bundle being written.
   */
  private static Map<String, byte[]> copy(final Map<String, byte[]> source) {
    final TreeMap<String, byte[]> out = new TreeMap<>();
    source.forEach((name, bytes) -> out.put(name, bytes.clone()));
    return Collections.unmodifiableMap(out);
  }
}
