package com.raldelor.ecology;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Bounded, link-refusing reading of the mod's files (the operator's policy files in {@code <world>/primalrealms/}
 * among them), the strict JSON and field checks they share, and {@code dimension-modes.json}: {@code {"revision": n, "worldBinding": "<world folder>",
 * "dimensions": {"<namespace:path>": "PVE" | "PVP" | "TRAINER", ...}}}.
 */
public final class DimensionModeJson {
    private DimensionModeJson() {}

    /** Bytes of the file, JSON nesting depth, entries per object or array, characters per string. */
    public record Limits(int maxBytes, int maxDepth, int maxEntries, int maxStringLength) {}

    public static DimensionModeConfig.Config read(Path root, Path file, Limits limits) throws IOException {
        return parse(readBoundedBytes(root, file, limits), limits);
    }

    /**
     * root must be its own real path and file must lie directly in the real directory
     * {@code root/primalrealms}; the file is read as readFile reads it.
     */
    public static byte[] readBoundedBytes(Path root, Path file, Limits limits) throws IOException {
        if (!root.isAbsolute() || !root.equals(root.toRealPath())) {
            throw new IOException("Linked or non-canonical world root rejected");
        }
        Path directory = root.resolve("primalrealms");
        if (!directory.equals(file.getParent()) || !directory.equals(directory.toRealPath())) {
            throw new IOException("Policy file must lie in the real directory " + directory);
        }
        return readFile(file, limits.maxBytes(), "Policy file");
    }

    /**
     * A link as the file, a non-regular file or more than maxBytes is refused; the file is opened without
     * following links and read to at most maxBytes + 1 bytes. An absent file throws NoSuchFileException.
     */
    public static byte[] readFile(Path file, int maxBytes, String what) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if (!attributes.isRegularFile()) throw new IOException(what + " is a link or not a regular file: " + file);
        if (attributes.size() > maxBytes) throw new IOException(what + " exceeds " + maxBytes + " bytes");
        try (InputStream in = Files.newInputStream(file, StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS)) {
            byte[] bytes = in.readNBytes(maxBytes + 1);
            if (bytes.length > maxBytes) throw new IOException(what + " exceeds " + maxBytes + " bytes");
            return bytes;
        }
    }

    /** The bytes of {@code root/primalrealms/<name>} as readBoundedBytes reads them; empty when it or the directory is absent. */
    public static Optional<byte[]> readOptional(Path root, String name, Limits limits) throws IOException {
        try {
            return Optional.of(readBoundedBytes(root, root.resolve("primalrealms").resolve(name), limits));
        } catch (NoSuchFileException absent) {
            return Optional.empty();
        }
    }

    /** Syntax and shape only; DimensionModeConfig.reload checks ids, modes, dimensions, binding and revision. */
    public static DimensionModeConfig.Config parse(byte[] raw, Limits limits) throws IOException {
        Map<String, Object> root = object(tree(raw, limits), "dimension modes", Set.of("revision", "worldBinding", "dimensions"));
        List<DimensionModeConfig.Entry> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : object(root.get("dimensions"), "dimensions", null).entrySet()) {
            entries.add(new DimensionModeConfig.Entry(entry.getKey(), text(entry.getValue(), "mode")));
        }
        return new DimensionModeConfig.Config(integer(root.get("revision"), "revision"),
                text(root.get("worldBinding"), "worldBinding"), entries);
    }

    /**
     * Strict UTF-8 JSON without BOM, duplicate keys, nulls or trailing content, within the limits, as
     * maps, lists, strings, BigDecimals and booleans.
     */
    public static Object tree(byte[] raw, Limits limits) throws IOException {
        if (raw == null || raw.length > limits.maxBytes()) throw new IOException("JSON absent or over " + limits.maxBytes() + " bytes");
        if (raw.length >= 3 && raw[0] == (byte) 0xEF && raw[1] == (byte) 0xBB && raw[2] == (byte) 0xBF) {
            throw new IOException("UTF-8 BOM rejected");
        }
        var decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try (JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(raw.clone()), decoder))) {
            reader.setStrictness(Strictness.STRICT);
            reader.setNestingLimit(limits.maxDepth());
            Object value = value(reader, limits);
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new IOException("Trailing JSON content rejected");
            return value;
        } catch (IllegalStateException | NumberFormatException invalid) {
            throw new IOException("Malformed JSON", invalid);
        }
    }

    private static Object value(JsonReader reader, Limits limits) throws IOException {
        switch (reader.peek()) {
            case BEGIN_OBJECT -> {
                Map<String, Object> object = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = bounded(reader.nextName(), limits);
                    if (object.size() == limits.maxEntries()) throw new IOException("More than " + limits.maxEntries() + " JSON entries");
                    if (object.putIfAbsent(name, value(reader, limits)) != null) throw new IOException("Duplicate JSON key: " + name);
                }
                reader.endObject();
                return object;
            }
            case BEGIN_ARRAY -> {
                List<Object> array = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    if (array.size() == limits.maxEntries()) throw new IOException("More than " + limits.maxEntries() + " JSON entries");
                    array.add(value(reader, limits));
                }
                reader.endArray();
                return array;
            }
            case STRING -> { return bounded(reader.nextString(), limits); }
            case NUMBER -> { return new BigDecimal(reader.nextString()); }
            case BOOLEAN -> { return reader.nextBoolean(); }
            default -> throw new IOException("JSON null or unexpected token rejected");
        }
    }

    private static String bounded(String text, Limits limits) throws IOException {
        if (text.length() > limits.maxStringLength()) throw new IOException("JSON string over " + limits.maxStringLength() + " characters");
        return text;
    }

    /** An object whose keys all lie in fields (any keys when fields is null). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(Object value, String what, Set<String> fields) throws IOException {
        if (!(value instanceof Map<?, ?> map)) throw new IOException(what + " must be a JSON object");
        if (fields != null && !fields.containsAll(map.keySet())) throw new IOException("Unknown field in " + what + ": " + map.keySet());
        return (Map<String, Object>) map;
    }

    static List<Object> array(Object value, String what, int max) throws IOException {
        if (!(value instanceof List<?> list)) throw new IOException(what + " must be a JSON array");
        if (list.size() > max) throw new IOException(what + " has more than " + max + " entries");
        return List.copyOf(list);
    }

    public static String text(Object value, String what) throws IOException {
        if (!(value instanceof String text) || text.isBlank()) throw new IOException(what + " must be a non-blank string");
        return text;
    }

    public static long integer(Object value, String what) throws IOException {
        try {
            if (value instanceof BigDecimal number) return number.longValueExact();
        } catch (ArithmeticException notInteger) {
            // Falls through to the refusal below.
        }
        throw new IOException(what + " must be a whole number");
    }

    public static long integer(Object value, String what, long min, long max) throws IOException {
        long whole = integer(value, what);
        if (whole < min || whole > max) throw new IOException(what + " must be an integer in " + min + ".." + max);
        return whole;
    }

    public static double number(Object value, String what, double min, double max) throws IOException {
        double number = value instanceof BigDecimal decimal ? decimal.doubleValue() : Double.NaN;
        if (!(number >= min && number <= max)) throw new IOException(what + " must be a number in " + min + ".." + max);
        return number;
    }
}
