// Stand-in for Minecraft's ValueOutput: writes saved data (here into a CompoundTag).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueOutput {
    void putString(String key, String value);

    ValueOutput child(String key);

    /** Launcher only. */
    static ValueOutput of(CompoundTag tag) {
        return new ValueOutput() {
            @Override public void putString(String key, String value) { tag.putString(key, value); }
            @Override public ValueOutput child(String key) {
                CompoundTag child = new CompoundTag();
                tag.put(key, child);
                return of(child);
            }
        };
    }
}
