// Stand-in for Minecraft's CompoundTag: named strings, booleans, numbers and child compounds, compared by content.
package net.minecraft.nbt;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public Optional<String> getString(String key) { return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty(); }
    /**
     * Booleans stay Boolean here, so getIntOr on one, or getBooleanOr on a stored number, gives
     * the fallback; Minecraft stores a byte and reads either way.
     */
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean value ? value : fallback; }
    public void putDouble(String key, double value) { values.put(key, value); }
    public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Number value ? value.doubleValue() : fallback; }
    public void putFloat(String key, float value) { values.put(key, value); }
    public float getFloatOr(String key, float fallback) { return values.get(key) instanceof Number value ? value.floatValue() : fallback; }
    public void putInt(String key, int value) { values.put(key, value); }
    public int getIntOr(String key, int fallback) { return values.get(key) instanceof Number value ? value.intValue() : fallback; }
    public void put(String key, Tag tag) { values.put(key, tag); }
    public Optional<CompoundTag> getCompound(String key) { return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty(); }
    public void remove(String key) { values.remove(key); }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    /** Launcher only: the tag as a JSON object (the stand-in's player files), and back; anything else in the JSON throws. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, value instanceof CompoundTag tag ? tag.toJson() : value instanceof String text ? new JsonPrimitive(text)
                : value instanceof Boolean flag ? new JsonPrimitive(flag) : new JsonPrimitive((Number) value)));
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        json.asMap().forEach((key, value) -> tag.values.put(key, value.isJsonObject() ? fromJson(value.getAsJsonObject())
                : value.getAsJsonPrimitive().isString() ? value.getAsString() : value.getAsJsonPrimitive().isBoolean() ? (Object) value.getAsBoolean() : value.getAsNumber()));
        return tag;
    }

    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
