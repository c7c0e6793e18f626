package com.raldelor.ecology;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Strictness;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Optional;
import java.util.Set;

/**
 * The operator's sanctuary: an explicit box (bounds inclusive on every axis) in one dimension, read
 * from {@code <world>/primalrealms/sanctuary.json}. sha256 is the hash of the file's bytes.
 */
public record SanctuaryConfig(boolean enabled, long revision, String dimension,
                              int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                              String sha256) {
    static final int MAX_BYTES = 64 * 1024;
    /** Longest edge of the box: a sanctuary is a finite area, not a dimension-wide rule. */
    static final int MAX_SPAN = 4096;
    private static final Set<String> KEYS = Set.of("revision", "enabled", "dimension", "min", "max");
    private static final Set<String> AXES = Set.of("x", "y", "z");
    private static final Gson STRICT = new GsonBuilder().setStrictness(Strictness.STRICT).create();

    public SanctuaryConfig {
        if (revision < 1 || !dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Sanctuary revision >= 1 and a namespaced dimension required");
        }
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("Sanctuary min exceeds max");
        }
        if ((long) maxX - minX >= MAX_SPAN || (long) maxY - minY >= MAX_SPAN || (long) maxZ - minZ >= MAX_SPAN) {
            throw new IllegalArgumentException("Sanctuary box exceeds " + MAX_SPAN + " blocks on an axis");
        }
    }

    /** Absent file or absent primalrealms directory: empty. Links, oversize or invalid content: IOException. */
    public static Optional<SanctuaryConfig> read(Path worldRoot) throws IOException {
        return operatorFile(worldRoot, "sanctuary.json").map(SanctuaryConfig::parse);
    }

    public static SanctuaryConfig parse(byte[] bytes) {
        JsonObject root = object(strict(bytes), KEYS);
        JsonObject min = object(root.get("min"), AXES);
        JsonObject max = object(root.get("max"), AXES);
        if (!root.get("enabled").isJsonPrimitive() || !root.getAsJsonPrimitive("enabled").isBoolean()
                || !root.get("dimension").isJsonPrimitive() || !root.getAsJsonPrimitive("dimension").isString()) {
            throw new IllegalArgumentException("Sanctuary enabled flag and dimension string required");
        }
        return new SanctuaryConfig(root.get("enabled").getAsBoolean(), number(root, "revision").longValueExact(),
                root.get("dimension").getAsString(),
                number(min, "x").intValueExact(), number(min, "y").intValueExact(), number(min, "z").intValueExact(),
                number(max, "x").intValueExact(), number(max, "y").intValueExact(), number(max, "z").intValueExact(),
                sha256(bytes));
    }

    /**
     * Reads {@code <world>/primalrealms/<name>} without following links, at most MAX_BYTES, as
     * strict UTF-8. Empty when the directory or the file is absent.
     */
    static Optional<byte[]> operatorFile(Path worldRoot, String name) throws IOException {
        Path directory = worldRoot.toRealPath().resolve("primalrealms");
        Path file = directory.resolve(name);
        try {
            BasicFileAttributes parent = Files.readAttributes(directory, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (!parent.isDirectory() || !attributes.isRegularFile() || attributes.size() > MAX_BYTES) {
                throw new IOException("Operator file must be a regular file of at most 64 KiB: " + name);
            }
        } catch (NoSuchFileException absent) {
            return Optional.empty();
        }
        try (SeekableByteChannel channel = Files.newByteChannel(file, Set.of(StandardOpenOption.READ, LinkOption.NOFOLLOW_LINKS));
             InputStream stream = Channels.newInputStream(channel)) {
            byte[] bytes = stream.readNBytes(MAX_BYTES + 1);
            if (bytes.length > MAX_BYTES) throw new IOException("Operator file grew past 64 KiB: " + name);
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return Optional.of(bytes);
        }
    }

    /** Strict JSON, the whole input one document. */
    static JsonElement strict(byte[] bytes) {
        return STRICT.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class);
    }

    /** An object with exactly the given keys. */
    static JsonObject object(JsonElement element, Set<String> keys) {
        if (element == null || !element.isJsonObject() || !element.getAsJsonObject().keySet().equals(keys)) {
            throw new IllegalArgumentException("Object with exactly " + keys + " required");
        }
        return element.getAsJsonObject();
    }

    static java.math.BigDecimal number(JsonObject object, String key) {
        if (!object.get(key).isJsonPrimitive() || !object.getAsJsonPrimitive(key).isNumber()) {
            throw new IllegalArgumentException("Integer required: " + key);
        }
        return object.get(key).getAsBigDecimal();
    }

    static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException missing) {
            throw new IllegalStateException(missing);
        }
    }
}
