// Stand-in for Minecraft's ValueOutput: writes saved data (here into a CompoundTag).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    void putString(String key, String value);

    ValueOutput child(String key);

    void putDouble(String key, double value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    /** A compound as it is (the game's stores one through a codec). */
    void store(String key, CompoundTag value);

    /** Launcher only. */
    static ValueOutput of(CompoundTag tag) {
        return new ValueOutput() {
            @Override public void putString(String key, String value) { tag.putString(key, value); }
            @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
            @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
            @Override public void putInt(String key, int value) { tag.putInt(key, value); }
            @Override public void store(String key, CompoundTag value) { tag.put(key, value.copy()); }
            @Override public ValueOutput child(String key) {
                CompoundTag child = new CompoundTag();
                tag.put(key, child);
                return of(child);
            }
        };
    }
}
