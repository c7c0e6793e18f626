// Stand-in for DataFixerUpper's MapCodec: a codec for some fields of a map (here a JSON object).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Writes this codec's fields into the object. */
    public abstract DataResult<JsonObject> encodeJson(A input, JsonObject into);

    public abstract DataResult<A> decodeJson(JsonObject map);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public DataResult<JsonObject> encodeJson(A input, JsonObject into) {
                return codec.encodeJson(input).map(json -> { into.add(name, json); return into; });
            }

            @Override public DataResult<A> decodeJson(JsonObject map) {
                // A key holding JSON null counts as present here and is handed to the field's
                // codec; DFU's JsonOps treats such a key as missing.
                return map.has(name) ? codec.decodeJson(map.get(name)) : DataResult.error(() -> "No key " + name + " in " + map);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<JsonObject> encodeJson(A input, JsonObject into) { return check.apply(input).flatMap(value -> self.encodeJson(value, into)); }
            @Override public DataResult<A> decodeJson(JsonObject map) { return self.decodeJson(map).flatMap(check); }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public DataResult<JsonElement> encodeJson(A input) { return self.encodeJson(input, new JsonObject()).map(json -> json); }
            @Override public DataResult<A> decodeJson(JsonElement input) {
                return input != null && input.isJsonObject() ? self.decodeJson(input.getAsJsonObject()) : DataResult.error(() -> "Not a map: " + input);
            }
        };
    }
}
