// Stand-in for DataFixerUpper's Codec: encodes and decodes values. Here every codec works on JSON
// trees (encodeJson/decodeJson); parse goes through the ops' JSON conversion.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(JsonPrimitive::new, json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
            && json.getAsBigDecimal().stripTrailingZeros().scale() <= 0 && json.getAsBigDecimal().abs().compareTo(java.math.BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0
            ? DataResult.success(json.getAsInt()) : DataResult.error(() -> "Not an int: " + json));
    Codec<String> STRING = of(JsonPrimitive::new, json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
            ? DataResult.success(json.getAsString()) : DataResult.error(() -> "Not a string: " + json));
    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()
            ? DataResult.success(json.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + json));

    DataResult<JsonElement> encodeJson(A input);

    DataResult<A> decodeJson(JsonElement input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decodeJson(ops.convertTo(JsonOps.INSTANCE, input)); }

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override public DataResult<JsonElement> encodeJson(A input) { return DataResult.success(encoder.apply(input)); }
            @Override public DataResult<A> decodeJson(JsonElement input) { return input == null ? DataResult.error(() -> "Missing value") : decoder.apply(input); }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<JsonElement> encodeJson(A input) { return check.apply(input).flatMap(self::encodeJson); }
            @Override public DataResult<A> decodeJson(JsonElement input) { return self.decodeJson(input).flatMap(check); }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<JsonElement> encodeJson(S input) { return self.encodeJson(from.apply(input)); }
            @Override public DataResult<S> decodeJson(JsonElement input) { return self.decodeJson(input).flatMap(value -> to.apply(value).map(s -> (S) s)); }
        };
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<JsonElement> encodeJson(List<A> input) {
                JsonArray array = new JsonArray();
                for (A element : input) {
                    DataResult<JsonElement> encoded = self.encodeJson(element);
                    if (encoded.isError()) return encoded;
                    array.add(encoded.getOrThrow());
                }
                return size(input.size()) ? DataResult.success(array) : DataResult.error(() -> "List size " + input.size() + " outside [" + minSize + ":" + maxSize + "]");
            }

            @Override public DataResult<List<A>> decodeJson(JsonElement input) {
                if (input == null || !input.isJsonArray() || !size(input.getAsJsonArray().size()))
                    return DataResult.error(() -> "List of " + minSize + " to " + maxSize + " elements required: " + input);
                List<A> values = new ArrayList<>();
                for (JsonElement element : input.getAsJsonArray()) {
                    DataResult<A> decoded = self.decodeJson(element);
                    if (decoded.isError()) return decoded.map(List::of);
                    values.add(decoded.getOrThrow());
                }
                return DataResult.success(List.copyOf(values));
            }

            private boolean size(int size) { return size >= minSize && size <= maxSize; }
        };
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    /** A field that may be absent (then the default); it is always written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            // DFU's optionalFieldOf leaves the field out when the value equals the default. Here
            // it is written even then, so encoding the default still adds the key.
            @Override public DataResult<com.google.gson.JsonObject> encodeJson(A input, com.google.gson.JsonObject into) { return field.encodeJson(input, into); }
            @Override public DataResult<A> decodeJson(com.google.gson.JsonObject map) { return map.has(name) ? field.decodeJson(map) : DataResult.success(defaultValue); }
        };
    }
}
