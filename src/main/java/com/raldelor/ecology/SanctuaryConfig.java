package com.raldelor.ecology;

import java.io.IOException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The operator's sanctuary: an explicit box in one dimension, bounds inclusive on every axis, read from
 * {@code <world>/primalrealms/sanctuary.json}: {@code {"revision": n, "enabled": true|false,
 * "dimension": "<namespace:path>", "min": {"x":…, "y":…, "z":…}, "max": {…}}}. sha256 is the hash
 * of the file's bytes.
 */
public record SanctuaryConfig(boolean enabled, long revision, String dimension,
                              int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                              String sha256) {
    static final DimensionModeJson.Limits LIMITS = new DimensionModeJson.Limits(4_096, 2, 8, 256);
    /** Longest edge of the box: a sanctuary is a finite area, not a dimension-wide rule. */
    static final int MAX_SPAN = 4096;
    private static final Set<String> AXES = Set.of("x", "y", "z");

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

    /** Empty when the file (or the primalrealms directory) is absent; links, oversize or bad content throw. */
    public static Optional<SanctuaryConfig> read(Path worldRoot) throws IOException {
        Optional<byte[]> bytes = DimensionModeJson.readOptional(worldRoot.toRealPath(), "sanctuary.json", LIMITS);
        return bytes.isEmpty() ? Optional.empty() : Optional.of(parse(bytes.get()));
    }

    public static SanctuaryConfig parse(byte[] bytes) throws IOException {
        Map<String, Object> root = DimensionModeJson.object(DimensionModeJson.tree(bytes, LIMITS), "sanctuary",
                Set.of("revision", "enabled", "dimension", "min", "max"));
        Map<String, Object> min = DimensionModeJson.object(root.get("min"), "min", AXES);
        Map<String, Object> max = DimensionModeJson.object(root.get("max"), "max", AXES);
        if (!(root.get("enabled") instanceof Boolean enabled)) throw new IOException("enabled must be true or false");
        try {
            return new SanctuaryConfig(enabled, DimensionModeJson.integer(root.get("revision"), "revision"),
                    DimensionModeJson.text(root.get("dimension"), "dimension"),
                    coordinate(min, "x"), coordinate(min, "y"), coordinate(min, "z"),
                    coordinate(max, "x"), coordinate(max, "y"), coordinate(max, "z"), sha256(bytes));
        } catch (IllegalArgumentException | ArithmeticException invalid) {
            throw new IOException("Sanctuary refused: " + invalid.getMessage(), invalid);
        }
    }

    private static int coordinate(Map<String, Object> corner, String axis) throws IOException {
        return Math.toIntExact(DimensionModeJson.integer(corner.get(axis), axis));
    }

    static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException missing) {
            throw new IllegalStateException(missing);
        }
    }
}
