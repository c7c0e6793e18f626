/*
 * Loads and validates the operator's survival settings for one world. read fetches the file's
 * bytes under the size and depth limits, hands them to parse, and then checks that the binding
 * names the folder being loaded. parse builds the tree and checks each object's keys against its
 * allowed set. It then builds the kernel policy, the three per-realm exposure configs, and the
 * optional health and thermal-recovery parts, which are null when their keys are absent. Any
 * runtime failure during building becomes an IOException, so callers only handle that one type.
 */
package com.raldelor.survival;

import static com.raldelor.ecology.DimensionModeJson.number;
import static com.raldelor.ecology.DimensionModeJson.object;
import static com.raldelor.ecology.DimensionModeJson.text;

import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * The operator's survival file, {@code <world>/primalrealms/survival.json} (schema 1): the kernel
 * capacities, clock gap, initial values and water recovery, an exposure config for each of PVE,
 * PVP and TRAINER, and optionally health damage and thermal recovery per realm. Every key is
 * required unless optional, no other key is allowed, and whole numbers must be exact.
 */
public final class SurvivalConfigJson {
    /**
     * Passed as the first of the limits below, for both the bounded read and the tree parse.
     */
    static final int MAX_BYTES = 16_384;
    private static final DimensionModeJson.Limits LIMITS = new DimensionModeJson.Limits(MAX_BYTES, 4, 64, 256);
    private static final Set<String> TOP = Set.of("schema", "worldBinding", "hydrationCapacity", "strainCapacity",
            "maxExposurePerTick", "maximumClockGap", "initialHydration", "initialStrain", "waterRecovery", "exposure",
            "health", "thermalRecovery");
    private static final Set<String> EXPOSURE = Set.of("revision", "coldThreshold", "heatThreshold", "coldWeight",
            "heatWeight", "lavaHeatExposure", "fireHeatExposure", "waterColdExposure", "rainColdExposure");
    private static final Set<String> HEALTH = Set.of("hydrationAtOrBelow", "coldAtOrBelow", "heatAtOrAbove", "graceTicks", "enabled");
    private static final Set<String> REALMS = Set.of("PVE", "PVP", "TRAINER");

    public record Parsed(SurvivalLifecycleService.Config service, String worldBinding) {}

    private SurvivalConfigJson() {}

    /** The binding must name the world folder the file was read from. */
    public static Parsed read(Path root, Path file, String worldFolder) throws IOException {
        Parsed parsed = parse(DimensionModeJson.readBoundedBytes(root, file, LIMITS));
        // The comparison is an exact string match, so a world folder copied under a new name
        // refuses its old survival.json until worldBinding is edited.
        if (!parsed.worldBinding().equals(worldFolder)) throw new IOException("Survival configuration bound to another world");
        return parsed;
    }

    public static Parsed parse(byte[] bytes) throws IOException {
        try {
            Map<String, Object> root = object(DimensionModeJson.tree(bytes, LIMITS), "survival configuration", TOP);
            // A schema of 2 is refused here, and a schema too large for an int fails earlier in
            // integer with an ArithmeticException, which the catch below rewraps.
            if (integer(root, "schema") != 1) throw new IOException("Unsupported survival schema");
            String binding = text(root.get("worldBinding"), "worldBinding");
            // The Policy constructor rejects a capacity below 1 or a per-tick exposure larger than
            // strainCapacity; for example, strainCapacity 100 with maxExposurePerTick 150 throws
            // IllegalArgumentException, which reaches the catch.
            SurvivalKernel.Policy kernel = new SurvivalKernel.Policy(integer(root, "hydrationCapacity"),
                    integer(root, "strainCapacity"), integer(root, "maxExposurePerTick"));
            Map<EcologyPolicy.Mode, SurvivalExposurePolicy.Config> exposure = realms(root.get("exposure"), "exposure", value -> {
                Map<String, Object> config = object(value, "exposure", EXPOSURE);
                // revision is passed through as read, without the int narrowing that the other
                // whole numbers get.
                return new SurvivalExposurePolicy.Config(DimensionModeJson.integer(config.get("revision"), "revision"),
                        decimal(config, "coldThreshold"), decimal(config, "heatThreshold"), decimal(config, "coldWeight"),
                        decimal(config, "heatWeight"), integer(config, "lavaHeatExposure"), integer(config, "fireHeatExposure"),
                        integer(config, "waterColdExposure"), integer(config, "rainColdExposure"));
            });
            // Stays null when the file has no health key, and the Config is built with that null.
            SurvivalLifecycleService.Health health = null;
            if (root.containsKey("health")) {
                Map<String, Object> config = object(root.get("health"), "health", HEALTH);
                health = new SurvivalLifecycleService.Health(new SurvivalHealthSchedule.Policy(integer(config, "hydrationAtOrBelow"),
                        integer(config, "coldAtOrBelow"), integer(config, "heatAtOrAbove")),
                        realms(config.get("enabled"), "enabled", value -> {
                            // Only a JSON boolean passes, so the string "true" is refused.
                            if (!(value instanceof Boolean flag)) throw new IOException("enabled must be a boolean");
                            return flag;
                        }),
                        integer(config, "graceTicks"));
            }
            // Without a thermalRecovery key the map is null; each present value is narrowed to int
            // exactly.
            Map<EcologyPolicy.Mode, Integer> recovery = root.containsKey("thermalRecovery")
                    ? realms(root.get("thermalRecovery"), "thermalRecovery", value -> Math.toIntExact(DimensionModeJson.integer(value, "thermalRecovery"))) : null;
            return new Parsed(new SurvivalLifecycleService.Config(kernel, exposure, integer(root, "maximumClockGap"),
                    integer(root, "initialHydration"), integer(root, "initialStrain"), integer(root, "waterRecovery"),
                    health, recovery), binding);
        } catch (RuntimeException invalid) {
            // Covers, for example, a whole number such as 3000000000 overflowing int in
            // Math.toIntExact, or a record constructor rejecting its values.
            throw new IOException("Invalid survival configuration: " + invalid.getMessage(), invalid);
        }
    }

    /**
     * A custom interface, because java.util.function.Function can't declare the IOException that
     * readers throw.
     */
    private interface Realm<T> { T read(Object value) throws IOException; }

    /** Each of the three realms, all required. */
    private static <T> Map<EcologyPolicy.Mode, T> realms(Object value, String what, Realm<T> read) throws IOException {
        Map<String, Object> object = object(value, what, REALMS);
        EnumMap<EcologyPolicy.Mode, T> realms = new EnumMap<>(EcologyPolicy.Mode.class);
        // Set.of iterates in an unspecified order, so when several realms are invalid, which one
        // fails first is not fixed; EnumMap still orders the result by the enum.
        for (String realm : REALMS) realms.put(EcologyPolicy.Mode.valueOf(realm), read.read(object.get(realm)));
        return realms;
    }

    private static int integer(Map<String, Object> object, String key) throws IOException {
        return Math.toIntExact(DimensionModeJson.integer(object.get(key), key));
    }

    private static float decimal(Map<String, Object> object, String key) throws IOException {
        // The range is unbounded, but narrowing to float turns a magnitude such as 1e39 into
        // infinity and rounds away digits beyond float precision.
        return (float) number(object.get(key), key, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }
}
