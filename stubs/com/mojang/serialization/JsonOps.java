// Stand-in for DataFixerUpper's JsonOps: the JSON form (Gson trees).
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @SuppressWarnings("unchecked")
    @Override public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        // Throws for any other ops, where DataFixerUpper's JsonOps converts to any ops.
        if (outOps != this) throw new UnsupportedOperationException("Stand-in converts only between JSON forms");
        return (U) input;
    }
}
