package com.raldelor.survival;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldelor.ecology.DimensionModeJson;
import com.raldelor.ecology.EcologyPolicy;
import com.raldelor.survival.exposure.SurvivalExposurePolicy;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The operator's survival file, {@code <world>/primalrealms/survival.json} (schema 1): the kernel
 * capacities, clock gap, initial values and water recovery, an exposure config for each of PVE,
 * PVP and TRAINER, and optionally health damage and thermal recovery per realm. Every key is
 * required unless optional, no other key is allowed, and whole numbers must be exact.
 */
public final class SurvivalConfigJson {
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
        if (!parsed.worldBinding().equals(worldFolder)) throw new IOException("Survival configuration bound to another world");
        return parsed;
    }

    public static Parsed parse(byte[] bytes) throws IOException {
        if (bytes.length > MAX_BYTES) throw new IOException("Survival configuration too large");
        // The same strict reading as the other operator files: no BOM, duplicate key or malformed UTF-8.
        DimensionModeJson.tree(bytes, LIMITS);
        JsonReader reader = new JsonReader(new StringReader(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString()));
        reader.setStrictness(Strictness.STRICT);
        try {
            JsonObject root = object(JsonParser.parseReader(reader), TOP, Set.of("health", "thermalRecovery"));
            if (reader.peek() != JsonToken.END_DOCUMENT) throw new IOException("Trailing survival configuration content");
            if (number(root.get("schema")).intValueExact() != 1) throw new IllegalArgumentException("Unsupported survival schema");
            if (!(root.get("worldBinding") instanceof JsonPrimitive binding) || !binding.isString()) {
                throw new IllegalArgumentException("World binding must be a string");
            }
            SurvivalKernel.Policy kernel = new SurvivalKernel.Policy(integer(root, "hydrationCapacity"),
                    integer(root, "strainCapacity"), integer(root, "maxExposurePerTick"));
            Map<EcologyPolicy.Mode, SurvivalExposurePolicy.Config> exposure = realms(root.get("exposure"), element -> {
                JsonObject config = object(element, EXPOSURE, Set.of());
                return new SurvivalExposurePolicy.Config(number(config.get("revision")).longValueExact(),
                        decimal(config, "coldThreshold"), decimal(config, "heatThreshold"), decimal(config, "coldWeight"),
                        decimal(config, "heatWeight"), integer(config, "lavaHeatExposure"), integer(config, "fireHeatExposure"),
                        integer(config, "waterColdExposure"), integer(config, "rainColdExposure"));
            });
            SurvivalLifecycleService.Health health = null;
            if (root.has("health")) {
                JsonObject config = object(root.get("health"), HEALTH, Set.of());
                health = new SurvivalLifecycleService.Health(new SurvivalHealthSchedule.Policy(integer(config, "hydrationAtOrBelow"),
                        integer(config, "coldAtOrBelow"), integer(config, "heatAtOrAbove")),
                        realms(config.get("enabled"), element -> {
                            if (!(element instanceof JsonPrimitive flag) || !flag.isBoolean()) throw new IllegalArgumentException("Boolean required");
                            return flag.getAsBoolean();
                        }),
                        integer(config, "graceTicks"));
            }
            Map<EcologyPolicy.Mode, Integer> recovery = root.has("thermalRecovery")
                    ? realms(root.get("thermalRecovery"), element -> number(element).intValueExact()) : null;
            return new Parsed(new SurvivalLifecycleService.Config(kernel, exposure, integer(root, "maximumClockGap"),
                    integer(root, "initialHydration"), integer(root, "initialStrain"), integer(root, "waterRecovery"),
                    health, recovery), binding.getAsString());
        } catch (RuntimeException invalid) {
            throw new IOException("Invalid survival configuration: " + invalid.getMessage(), invalid);
        }
    }

    private static JsonObject object(JsonElement element, Set<String> allowed, Set<String> optional) {
        if (!(element instanceof JsonObject object) || !allowed.containsAll(object.keySet())
                || !object.keySet().containsAll(allowed.stream().filter(key -> !optional.contains(key)).toList())) {
            throw new IllegalArgumentException("Object keys must be exactly " + allowed);
        }
        return object;
    }

    private static <T> Map<EcologyPolicy.Mode, T> realms(JsonElement element, Function<JsonElement, T> value) {
        EnumMap<EcologyPolicy.Mode, T> realms = new EnumMap<>(EcologyPolicy.Mode.class);
        object(element, REALMS, Set.of()).entrySet().forEach(entry -> realms.put(EcologyPolicy.Mode.valueOf(entry.getKey()), value.apply(entry.getValue())));
        return realms;
    }

    private static BigDecimal number(JsonElement element) {
        if (!(element instanceof JsonPrimitive primitive) || !primitive.isNumber()) throw new IllegalArgumentException("Number required");
        return new BigDecimal(primitive.getAsString());
    }

    private static int integer(JsonObject object, String key) {
        return number(object.get(key)).intValueExact();
    }

    private static float decimal(JsonObject object, String key) {
        return number(object.get(key)).floatValue();
    }
}
