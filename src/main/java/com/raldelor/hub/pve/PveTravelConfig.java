/*
 * Validates a UTF-8 JSON travel config and turns it into an optional Activation. The bytes are
 * decoded strictly, then streamed once by scan to bound size and depth and to reject duplicate
 * keys, nulls and trailing content. Only after that is the text parsed into a Gson tree, which the
 * typed helpers read. A disabled config yields an empty Optional, while an enabled one must have
 * exactly the listed keys plus fixed authority and search values; every rejection is an exception.
 */
package com.raldelor.hub.pve;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public final class PveTravelConfig {
    /**
     * Pairs the runtime settings with three strings taken from the config; baseAuthority is always
     * player-pve-home-v1 when a value is returned.
     */
    public record Activation(PveTravelRuntime.Settings settings, String baseAuthority, String claimAuthority, String hazardReview) {}
    private PveTravelConfig() {}

    public static Optional<Activation> parse(byte[] input) throws IOException {
        // Caps the raw input at 65,536 bytes before any decoding; null and empty arrays are
        // rejected the same way.
        if (input == null || input.length == 0 || input.length > 65_536) throw new IllegalArgumentException("Config size");
        // A fresh CharsetDecoder reports malformed bytes as a CharacterCodingException, which is
        // an IOException, instead of substituting replacement characters.
        String raw = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(input)).toString();
        // The streaming pass runs before the tree parse, so the tree is only built from input
        // already limited to 4096 values and depth 8 with unique keys. The one-element array lets
        // recursive calls share that countdown, and the END_DOCUMENT check rejects anything after
        // the first value.
        try (JsonReader reader = new JsonReader(new StringReader(raw))) { scan(reader, 0, new int[]{4096}); if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("Trailing JSON"); }
        JsonObject object = JsonParser.parseString(raw).getAsJsonObject();
        // This is checked before enabled, so a wrong schema fails even when the config is
        // disabled.
        if (integer(object, "schema") != 2) throw new IllegalArgumentException("Config schema");
        // A disabled config may hold only schema and enabled; any other key is rejected, not
        // ignored.
        if (!bool(object, "enabled")) { exact(object, "schema", "enabled"); return Optional.empty(); }
        exact(object, "schema","enabled","revision","baseAuthority","claimAuthority","hazardReview","hubDimension","targetDimension","gate","reach","randomMethod","radius","minY","maxY","attempts","lifetimeTicks","reopenTicks","hazardRadius","deniedBlocks","loadTicks","wallMillis","maxChunkAdmissions","maxConcurrent");
        if (!text(object, "baseAuthority").equals("player-pve-home-v1")) throw new IllegalArgumentException("Player-saved home authority required");
        if (!text(object, "randomMethod").equals("ASYNC_SURFACE")) throw new IllegalArgumentException("Unsupported search method");
        PveTravel.Policy policy = new PveTravel.Policy(text(object, "revision"), text(object, "targetDimension"), integer(object, "radius"), integer(object, "minY"), integer(object, "maxY"), integer(object, "attempts"), integer(object, "lifetimeTicks"), integer(object, "reopenTicks"), integer(object, "loadTicks"), integer(object, "wallMillis"), integer(object, "maxChunkAdmissions"), integer(object, "maxConcurrent"));
        // At most 256 entries are allowed, and the set both collects them and detects duplicates,
        // because add returns false for a repeat.
        JsonArray denied = object.getAsJsonArray("deniedBlocks"); Set<String> hazards = new HashSet<>(); if (denied.size() > 256) throw new IllegalArgumentException("Hazard list size");
        for (JsonElement element : denied) if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString() || !hazards.add(element.getAsString())) throw new IllegalArgumentException("Invalid/duplicate hazard ID");
        // The list may add hazards but may not drop any of the runtime's minimum set.
        if (!hazards.containsAll(PveTravelRuntime.MINIMUM_HAZARDS)) throw new IllegalArgumentException("Missing existing landing hazards");
        // Reach is the only fractional value, so it bypasses integer() and only has to be a JSON
        // number.
        JsonElement reach = object.get("reach"); if (!reach.isJsonPrimitive() || !reach.getAsJsonPrimitive().isNumber()) throw new IllegalArgumentException("Reach number");
        return Optional.of(new Activation(new PveTravelRuntime.Settings(policy, text(object, "hubDimension"), bounds(object, "gate"), reach.getAsDouble(), integer(object, "hazardRadius"), hazards), text(object, "baseAuthority"), text(object, "claimAuthority"), text(object, "hazardReview")));
    }
    /**
     * If gate is missing, getAsJsonObject returns null, which exact rejects; exact also demands
     * all six min/max keys and nothing else. Min-before-max order is not checked here.
     */
    private static PveTravel.Bounds bounds(JsonObject object, String name) {
        JsonObject nested = object.getAsJsonObject(name); exact(nested, "minX","maxX","minY","maxY","minZ","maxZ");
        return new PveTravel.Bounds(integer(nested, "minX"), integer(nested, "maxX"), integer(nested, "minY"), integer(nested, "maxY"), integer(nested, "minZ"), integer(nested, "maxZ"));
    }
    /**
     * Accepts only non-blank strings of at most 256 chars; numbers and booleans are rejected.
     */
    private static String text(JsonObject object, String field) { JsonPrimitive primitive = object.getAsJsonPrimitive(field); if (primitive == null || !primitive.isString() || primitive.getAsString().isBlank() || primitive.getAsString().length()>256) throw new IllegalArgumentException("Text field: "+field); return primitive.getAsString(); }
    /**
     * The pattern allows only plain decimal integers, so 2.0, 1e3, +5 and 007 all fail. 2147483648
     * matches the pattern, but Integer.parseInt then throws NumberFormatException, which is itself
     * an IllegalArgumentException.
     */
    private static int integer(JsonObject object, String field) { JsonPrimitive primitive = object.getAsJsonPrimitive(field); if (primitive == null || !primitive.isNumber() || !primitive.getAsString().matches("-?(0|[1-9][0-9]*)")) throw new IllegalArgumentException("Integer: "+field); return Integer.parseInt(primitive.getAsString()); }
    private static boolean bool(JsonObject object, String field) { JsonPrimitive primitive = object.getAsJsonPrimitive(field); if (primitive == null || !primitive.isBoolean()) throw new IllegalArgumentException("Boolean: "+field); return primitive.getAsBoolean(); }
    /**
     * Compares unordered key sets, so JSON field order is free, but every name must be present and
     * no extra names are allowed.
     */
    private static void exact(JsonObject object, String... names) { if (object == null || !object.keySet().equals(Set.of(names))) throw new IllegalArgumentException("Config fields"); }
    // Walks the raw JSON once, bounding nesting depth and total value count and rejecting duplicate keys and nulls.
    private static void scan(JsonReader reader, int depth, int[] remaining) throws IOException { if (depth > 8 || --remaining[0] < 0) throw new IllegalArgumentException("JSON bound"); switch(reader.peek()){case BEGIN_OBJECT -> {reader.beginObject(); Set<String> keys=new HashSet<>(); while(reader.hasNext()){if(!keys.add(reader.nextName()))throw new IllegalArgumentException("Duplicate key"); scan(reader,depth+1,remaining);} reader.endObject();} case BEGIN_ARRAY -> {reader.beginArray(); while(reader.hasNext()) scan(reader,depth+1,remaining); reader.endArray();} case STRING,NUMBER -> reader.nextString(); case BOOLEAN -> reader.nextBoolean(); case NULL -> throw new IllegalArgumentException("Null config field"); default -> throw new IllegalArgumentException("Invalid JSON token");}}
}
