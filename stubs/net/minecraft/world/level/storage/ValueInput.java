// Stand-in for Minecraft's ValueInput: reads saved data (here over a CompoundTag).
package net.minecraft.world.level.storage;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    Optional<String> getString(String key);

    Optional<ValueInput> child(String key);

    /** Launcher only. */
    static ValueInput of(CompoundTag tag) {
        return new ValueInput() {
            @Override public Optional<String> getString(String key) { return tag.getString(key); }
            @Override public Optional<ValueInput> child(String key) { return tag.getCompound(key).map(ValueInput::of); }
        };
    }
}
