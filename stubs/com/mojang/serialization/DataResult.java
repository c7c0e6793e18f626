// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    /**
     * An error here keeps no partial value, unlike DFU's DataResult, whose errors may carry one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return isSuccess() ? success(function.apply(value)) : error(message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
        return isSuccess() ? function.apply(value) : error(message);
    }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(message.get());
        return value;
    }

    @Override public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']"; }
}
