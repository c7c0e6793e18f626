/*
 * Holds a per-world policy that names required mod ids with their versions and required pack ids,
 * and loads it from one fixed JSON file under a world folder. read checks the world root and the
 * file path, then gets the bytes through a Windows-specific reader or through DimensionModeJson.
 * It passes those bytes to parse and requires the policy's worldBinding to equal the world
 * folder's name. parse walks the JSON with a strict streaming reader, checking each field's type,
 * length and characters, and ends by calling the constructor, which repeats the value checks so
 * every instance satisfies them however it was built.
 */
package com.raldelor.primate;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.singleplayer.WindowsPolicyIO;
import com.sun.jna.Platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/** Optional world-bound primate interaction policy pinning expected mods and packs. */
public record PrimateInteractionPolicy(
        int schemaVersion,
        long revision,
        String worldBinding,
        String scope,
        Map<String, String> expectedMods,
        Set<String> expectedPacks) {
    /**
     * Byte, entry and length caps shared by parse, the constructor and the byte readers called
     * from read; the entry cap applies to expectedMods and expectedPacks separately.
     */
    public static final int CURRENT_SCHEMA = 1, MAX_BYTES = 65_536, MAX_ENTRIES = 128;
    public static final int MAX_KEY_LENGTH = 64, MAX_VALUE_LENGTH = 256, MAX_PACK_LENGTH = 256, MAX_WORLD_BINDING_LENGTH = 256;
    /**
     * scope must equal EXPECTED_SCOPE exactly, and EXPECTED_RELATIVE_PATH is the only location
     * below the world root that read accepts.
     */
    public static final String EXPECTED_SCOPE = "VANILLA_ONLY_NO_CLAIMS", EXPECTED_RELATIVE_PATH = "primalrealms/primate-interactions.json";
    private static final Pattern WORLD_BINDING_PATTERN = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9._-]{0,95}$");

    /**
     * Throws IllegalArgumentException for any value breaking the policy rules, then stores
     * insertion-ordered copies of both collections wrapped as unmodifiable, so later changes to
     * the caller's map or set do not reach the record.
     */
    public PrimateInteractionPolicy(int schemaVersion, long revision, String worldBinding, String scope,
            Map<String, String> expectedMods, Set<String> expectedPacks) {
        if (schemaVersion != CURRENT_SCHEMA) throw new IllegalArgumentException("schemaVersion must be " + CURRENT_SCHEMA + ", found: " + schemaVersion);
        if (revision < 1) throw new IllegalArgumentException("revision must be >= 1, found: " + revision);
        // Rejects null, blank, over-long, "." and ".." bindings and any binding containing a slash
        // or backslash, so the value can only be a single folder name.
        if (worldBinding == null || worldBinding.isBlank() || worldBinding.length() > MAX_WORLD_BINDING_LENGTH || worldBinding.equals("..") || worldBinding.contains("/")
                || worldBinding.contains("\\") || worldBinding.equals(".")) throw new IllegalArgumentException("Invalid worldBinding: " + worldBinding);
        if (!EXPECTED_SCOPE.equals(scope)) throw new IllegalArgumentException("scope must be " + EXPECTED_SCOPE + ", found: " + scope);
        validateChars(worldBinding, false);
        Objects.requireNonNull(expectedMods, "expectedMods must not be null");
        if (expectedMods.isEmpty() || expectedMods.size() > MAX_ENTRIES)
            throw new IllegalArgumentException("expectedMods must contain 1.." + MAX_ENTRIES + " entries, found: " + expectedMods.size());
        for (Map.Entry<String, String> e : expectedMods.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            // The pattern needs a lowercase letter followed by up to 63 lowercase letters, digits
            // or underscores, so "mymod_2" passes while "MyMod" and "2mod" fail.
            if (k == null || k.isEmpty() || k.length() > MAX_KEY_LENGTH || !k.matches("[a-z][a-z0-9_]{0,63}"))
                throw new IllegalArgumentException("Invalid modId: " + k);
            validateChars(k, true);
            if (v == null || v.isEmpty() || v.length() > MAX_VALUE_LENGTH || v.isBlank())
                throw new IllegalArgumentException("Invalid version for modId " + k + ": " + v);
            validateChars(v, false);
        }
        Objects.requireNonNull(expectedPacks, "expectedPacks must not be null");
        if (expectedPacks.isEmpty() || expectedPacks.size() > MAX_ENTRIES)
            throw new IllegalArgumentException("expectedPacks must contain 1.." + MAX_ENTRIES + " entries, found: " + expectedPacks.size());
        for (String p : expectedPacks) {
            if (p == null || p.isEmpty() || p.length() > MAX_PACK_LENGTH || p.isBlank())
                throw new IllegalArgumentException("Invalid packId: " + p);
            // Pack ids are limited to printable ASCII, space included, whereas mod versions accept
            // wider Unicode.
            validateChars(p, true);
        }
        this.schemaVersion = schemaVersion;
        this.revision = revision;
        this.worldBinding = worldBinding;
        this.scope = scope;
        this.expectedMods = Collections.unmodifiableMap(new LinkedHashMap<>(expectedMods));
        this.expectedPacks = Collections.unmodifiableSet(new LinkedHashSet<>(expectedPacks));
    }

    /**
     * Turns raw bytes into a policy or throws IOException; null input or input over MAX_BYTES is
     * refused before any decoding.
     */
    public static PrimateInteractionPolicy parse(byte[] raw) throws IOException {
        if (raw == null || raw.length > MAX_BYTES) throw new IOException("Input bytes null or exceeds maximum limit of " + MAX_BYTES + " bytes");
        // Works on a private copy, so a caller changing its array during parsing cannot alter what
        // is decoded.
        raw = raw.clone();
        if (raw.length >= 3 && raw[0] == (byte) 0xEF && raw[1] == (byte) 0xBB && raw[2] == (byte) 0xBF)
            throw new IOException("UTF-8 BOM rejected");
        // REPORT makes invalid UTF-8 raise an exception while reading instead of being replaced
        // with U+FFFD, so a corrupted byte sequence fails the parse.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try (JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(raw), decoder))) {
            // Strict mode refuses lenient syntax such as comments, single quotes or unquoted
            // names; a nesting limit of 4 leaves room for the root object plus one nested object
            // or array.
            reader.setStrictness(Strictness.STRICT);
            reader.setNestingLimit(4);
            if (reader.peek() != JsonToken.BEGIN_OBJECT) throw new IOException("Root element must be JSON object");
            reader.beginObject();
            // fields is the closed set of allowed names; seenFields records the names met so far,
            // which catches duplicates during the loop and missing names after it.
            Set<String> fields = Set.of("schemaVersion", "revision", "worldBinding", "scope", "expectedMods", "expectedPacks");
            Set<String> seenFields = new HashSet<>();
            // These sentinels never reach the constructor: every case below either assigns its
            // variable or throws, and the check after the loop requires all six names.
            int schemaVersion = -1;
            long revision = -1;
            String worldBinding = null, scope = null;
            LinkedHashMap<String, String> expectedMods = null;
            LinkedHashSet<String> expectedPacks = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (!fields.contains(name)) throw new IOException("Unknown field rejected: " + name);
                if (!seenFields.add(name)) throw new IOException("Duplicate field rejected: " + name);
                switch (name) {
                    case "schemaVersion" -> {
                        if (reader.peek() != JsonToken.NUMBER) throw new IOException("schemaVersion must be number");
                        // nextString on a number token yields its text, which the pattern then
                        // vets: "1" passes, while "-1", "1.0" and "1e0" fail. A digit string too
                        // large for int, such as "3000000000", passes the pattern but fails in
                        // parseInt. Zero is accepted here and rejected later by the constructor.
                        String rawInt = reader.nextString();
                        if (!rawInt.matches("0|[1-9][0-9]*")) throw new IOException("Invalid schemaVersion integer: " + rawInt);
                        try { schemaVersion = Integer.parseInt(rawInt); }
                        catch (NumberFormatException e) { throw new IOException("schemaVersion overflow: " + rawInt, e); }
                    }
                    case "revision" -> {
                        if (reader.peek() != JsonToken.NUMBER) throw new IOException("revision must be number");
                        String rawLong = reader.nextString();
                        // The pattern requires a first digit of 1 to 9, so 0 and negative values
                        // fail here; values beyond Long.MAX_VALUE fail in parseLong.
                        if (!rawLong.matches("[1-9][0-9]*")) throw new IOException("Invalid revision integer: " + rawLong);
                        try { revision = Long.parseLong(rawLong); }
                        catch (NumberFormatException e) { throw new IOException("revision overflow: " + rawLong, e); }
                    }
                    case "worldBinding" -> {
                        if (reader.peek() != JsonToken.STRING) throw new IOException("worldBinding must be string");
                        // readValidString applies the length, blank and character checks; the
                        // slash, backslash and dot rules for worldBinding run later in the
                        // constructor.
                        worldBinding = readValidString(reader.nextString(), MAX_WORLD_BINDING_LENGTH, false);
                    }
                    case "scope" -> {
                        if (reader.peek() != JsonToken.STRING) throw new IOException("scope must be string");
                        // MAX_KEY_LENGTH only caps what is read here; the constructor then
                        // requires an exact match with EXPECTED_SCOPE.
                        scope = readValidString(reader.nextString(), MAX_KEY_LENGTH, false);
                    }
                    case "expectedMods" -> {
                        if (reader.peek() != JsonToken.BEGIN_OBJECT) throw new IOException("expectedMods must be JSON object");
                        reader.beginObject();
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        while (reader.hasNext()) {
                            String k = reader.nextName();
                            // Uses the same rules as the constructor, so a bad key fails before
                            // its value is read.
                            if (k.length() < 1 || k.length() > MAX_KEY_LENGTH) throw new IOException("modid length out of bounds: " + k);
                            if (!k.matches("[a-z][a-z0-9_]{0,63}"))
                                throw new IOException("modid must be lowercase non-blank identifier: " + k);
                            validateChars(k, true);
                            if (reader.peek() != JsonToken.STRING) throw new IOException("mod version must be string for " + k);
                            String v = readValidString(reader.nextString(), MAX_VALUE_LENGTH, false);
                            // put returns the earlier value for a repeated key, and values are
                            // never null after readValidString, so a non-null result means the key
                            // appeared twice.
                            if (map.put(k, v) != null) throw new IOException("Duplicate modid rejected in expectedMods: " + k);
                            // Checked after each insert, so an object with 129 entries fails on
                            // the 129th entry without reading the rest.
                            if (map.size() > MAX_ENTRIES) throw new IOException("expectedMods exceeds limit of " + MAX_ENTRIES);
                        }
                        reader.endObject();
                        // An empty object {} is refused here, before the constructor would also
                        // refuse it.
                        if (map.isEmpty()) throw new IOException("expectedMods must not be empty");
                        expectedMods = map;
                    }
                    case "expectedPacks" -> {
                        if (reader.peek() != JsonToken.BEGIN_ARRAY) throw new IOException("expectedPacks must be JSON array");
                        reader.beginArray();
                        LinkedHashSet<String> set = new LinkedHashSet<>();
                        while (reader.hasNext()) {
                            if (reader.peek() != JsonToken.STRING) throw new IOException("pack ID must be string");
                            // Pack ids use ascii mode, so any character outside 0x20..0x7E fails.
                            String p = readValidString(reader.nextString(), MAX_PACK_LENGTH, true);
                            if (!set.add(p)) throw new IOException("Duplicate pack ID rejected in expectedPacks: " + p);
                            if (set.size() > MAX_ENTRIES) throw new IOException("expectedPacks exceeds limit of " + MAX_ENTRIES);
                        }
                        reader.endArray();
                        if (set.isEmpty()) throw new IOException("expectedPacks must not be empty");
                        expectedPacks = set;
                    }
                }
            }
            // seenFields can only hold names from fields, so the equality check that follows holds
            // exactly when all six names appeared.
            reader.endObject();
            if (!seenFields.equals(fields)) throw new IOException("Missing required fields: " + fields);
            // Once the root object closes, anything other than end of input, such as a second
            // object, fails.
            if (reader.peek() != JsonToken.END_DOCUMENT)
                throw new IOException("Trailing JSON content after document end");
            try {
                // The constructor re-validates everything, including a schemaVersion of exactly 1
                // and the exact scope; its IllegalArgumentException becomes an IOException.
                return new PrimateInteractionPolicy(schemaVersion, revision, worldBinding, scope, expectedMods, expectedPacks);
            } catch (IllegalArgumentException e) {
                throw new IOException("Parsed interaction policy violates record invariants", e);
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Failures inside the reader block, including the IOExceptions thrown above, decoder
            // errors and IllegalStateException from the reader, all come out with this one fixed
            // message.
            throw new IOException("Malformed bounded interaction policy");
        }
    }

    /**
     * Returns empty when the policy file does not exist, returns a policy when the file exists and
     * is valid, and throws IOException otherwise. Both paths must be absolute and normalized, the
     * root must already be its own real path, and the file must sit exactly at the fixed relative
     * location.
     */
    public static Optional<PrimateInteractionPolicy> read(Path trustedWorldRoot, Path explicitFile) throws IOException {
        if (trustedWorldRoot == null || explicitFile == null) throw new IOException("Trusted world root and explicit file paths required");
        if (!trustedWorldRoot.isAbsolute() || !explicitFile.isAbsolute()) throw new IOException("Absolute paths required");
        if (!trustedWorldRoot.equals(trustedWorldRoot.normalize()) || !explicitFile.equals(explicitFile.normalize()))
            throw new IOException("Unnormalized paths rejected");
        // toRealPath resolves links and throws if the root does not exist, so a missing root
        // raises an error instead of reporting an absent policy.
        if (!trustedWorldRoot.equals(trustedWorldRoot.toRealPath()))
            throw new IOException("Linked or non-canonical trusted world root rejected");
        // A root with no file name, such as a bare filesystem root, leaves nothing for
        // worldBinding to be compared against.
        if (trustedWorldRoot.getFileName() == null) throw new IOException("Named trusted world root required");
        // Accepts only root/primalrealms/primate-interactions.json, compared by exact path
        // equality, so a file anywhere else is refused before any I/O touches it.
        if (!explicitFile.equals(trustedWorldRoot.resolve("primalrealms").resolve("primate-interactions.json"))
                && !explicitFile.equals(trustedWorldRoot.resolve(EXPECTED_RELATIVE_PATH)))
            throw new IOException("Explicit file must match trustedWorldRoot/" + EXPECTED_RELATIVE_PATH + " exactly");
        // On Windows the file is read through WindowsPolicyIO under the byte cap, and an empty
        // result is treated as no policy.
        if (Platform.isWindows()) {
            Optional<byte[]> bytes = WindowsPolicyIO.readOptional(
                    trustedWorldRoot,
                    explicitFile,
                    MAX_BYTES,
                    2,
                    true);
            if (bytes.isEmpty()) return Optional.empty();
            PrimateInteractionPolicy policy = parse(bytes.orElseThrow());
            // For example, a root of /worlds/alpha requires worldBinding "alpha", so a file copied
            // from another world fails here.
            if (!trustedWorldRoot.getFileName().toString().equals(policy.worldBinding()))
                throw new IOException("World binding mismatch");
            return Optional.of(policy);
        }
        try {
            // Never null, because explicitFile was matched to a path two levels below the root.
            Path directory = explicitFile.getParent();
            var directoryAttributes = Files.readAttributes(
                    directory,
                    BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            // The directory must be a real directory rather than a link, and its path must equal
            // its resolved form.
            if (!directoryAttributes.isDirectory()
                    || directoryAttributes.isSymbolicLink()
                    || !directory.equals(directory.toRealPath()))
                throw new IOException("Unsafe interaction directory");
            // Reads the file's attributes without following links only to learn whether the file
            // exists; a NoSuchFileException from this lookup or the directory lookup means there
            // is no policy.
            Files.readAttributes(explicitFile, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (NoSuchFileException absent) {
            return Optional.empty();
        }
        // Reads the bytes through DimensionModeJson with this class's byte, entry and pack-length
        // caps, then hands them to parse.
        byte[] bytes = DimensionModeJson.readBoundedBytes(trustedWorldRoot, explicitFile,
                new DimensionModeJson.Limits(
                        MAX_BYTES, 4, MAX_ENTRIES, MAX_PACK_LENGTH));
        PrimateInteractionPolicy policy = parse(bytes);
        String expectedBinding = trustedWorldRoot.getFileName().toString();
        if (!expectedBinding.equals(policy.worldBinding()))
            throw new IOException("World binding mismatch: expected '" + expectedBinding + "', found '" + policy.worldBinding() + "'");
        return Optional.of(policy);
    }

    /**
     * In ascii mode only printable ASCII 0x20..0x7E passes, so "a b" is accepted while a tab or
     * "é" fails. Otherwise it rejects control characters and lone surrogates but allows any
     * properly paired surrogates.
     */
    private static void validateChars(String value, boolean ascii) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (ascii) {
                if (c < 0x20 || c > 0x7E)
                    throw new IllegalArgumentException("Non-ASCII printable character rejected: " + (int) c);
                continue;
            }
            if (Character.isISOControl(c))
                throw new IllegalArgumentException("Control character rejected: " + (int) c);
            if (Character.isHighSurrogate(c)) {
                if (i + 1 >= value.length() || !Character.isLowSurrogate(value.charAt(i + 1)))
                    throw new IllegalArgumentException("Unpaired high surrogate rejected");
                // Skips the low half just checked, so a character such as U+1F600, stored as two
                // chars, is accepted in one step.
                i++;
            } else if (Character.isLowSurrogate(c))
                throw new IllegalArgumentException("Unpaired low surrogate rejected");
        }
    }

    /**
     * Returns the value unchanged after the length, blank and character checks, rethrowing
     * character errors as IOException with the same message.
     */
    private static String readValidString(String value, int maxLength, boolean ascii) throws IOException {
        if (value == null) throw new IOException("Null string rejected");
        if (value.isEmpty() || value.length() > maxLength)
            throw new IOException("String length out of bounds (1.." + maxLength + "): " + value.length());
        if (value.isBlank()) throw new IOException("Blank string rejected");
        try { validateChars(value, ascii); }
        catch (IllegalArgumentException e) { throw new IOException(e.getMessage(), e); }
        return value;
    }
}
