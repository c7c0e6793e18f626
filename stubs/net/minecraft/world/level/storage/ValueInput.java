// Stand-in for Minecraft's ValueInput: reads saved data (here over a CompoundTag).
package net.minecraft.world.level.storage;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    Optional<String> getString(String key);

    Optional<ValueInput> child(String key);

    double getDoubleOr(String key, double fallback);

    float getFloatOr(String key, float fallback);

    int getIntOr(String key, int fallback);

    /** A saved compound as it is (the game's reads one through a codec). */
    Optional<CompoundTag> read(String key);

    /** Launcher only. */
    static ValueInput of(CompoundTag tag) {
        return new ValueInput() {
            @Override public Optional<String> getString(String key) { return tag.getString(key); }
            @Override public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(ValueInput::of); }
            @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
            @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
            @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
            @Override public Optional<CompoundTag> read(String key) { return tag.getCompound(key).map(CompoundTag::copy); }
        };
    }
}
