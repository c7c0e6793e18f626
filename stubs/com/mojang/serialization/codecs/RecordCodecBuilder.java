// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec for a record from its
// fields, each a field codec with the getter that reads it back (groups of 2, 4 and 6 fields).
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static final class Instance<O> {
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new P2<>(t1, t2); }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { return new P4<>(t1, t2, t3, t4); }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
            // Fields decode one after another, and the first failing field ends decoding with only
            // its own message. DFU's RecordCodecBuilder instead joins the messages of every
            // failing field.
            return record(List.of(t1, t2), map -> t1.codec.decodeJson(map).flatMap(a -> t2.codec.decodeJson(map).map(b -> function.apply(a, b))));
        }
    }

    public record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return record(List.of(t1, t2, t3, t4), map -> t1.codec.decodeJson(map).flatMap(a -> t2.codec.decodeJson(map).flatMap(b ->
                    t3.codec.decodeJson(map).flatMap(c -> t4.codec.decodeJson(map).map(d -> function.apply(a, b, c, d))))));
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
            RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return record(List.of(t1, t2, t3, t4, t5, t6), map -> t1.codec.decodeJson(map).flatMap(a -> t2.codec.decodeJson(map).flatMap(b ->
                    t3.codec.decodeJson(map).flatMap(c -> t4.codec.decodeJson(map).flatMap(d -> t5.codec.decodeJson(map).flatMap(e ->
                    t6.codec.decodeJson(map).map(f -> function.apply(a, b, c, d, e, f))))))));
        }
    }

    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields, Function<JsonObject, DataResult<O>> decoder) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
            @Override public DataResult<JsonObject> encodeJson(O input, JsonObject into) {
                DataResult<JsonObject> result = DataResult.success(into);
                // After one field fails to encode, flatMap skips the remaining fields, so only the
                // first error is returned. DFU would combine the errors of all fields.
                for (RecordCodecBuilder<O, ?> field : fields) result = result.flatMap(map -> field.encodeField(input, map));
                return result;
            }

            @Override public DataResult<O> decodeJson(JsonObject map) { return decoder.apply(map); }
        });
    }

    private DataResult<JsonObject> encodeField(O input, JsonObject into) { return codec.encodeJson(getter.apply(input), into); }
}
