// Stand-in for Minecraft's CompoundTag: named strings, booleans and child compounds, compared by content.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public Optional<String> getString(String key) { return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty(); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean value ? value : fallback; }
    public void put(String key, Tag tag) { values.put(key, tag); }
    public Optional<CompoundTag> getCompound(String key) { return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty(); }
    public void remove(String key) { values.remove(key); }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
