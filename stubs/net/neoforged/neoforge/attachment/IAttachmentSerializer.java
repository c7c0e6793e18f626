// Stand-in for NeoForge's IAttachmentSerializer: saves and restores one attachment value.
package net.neoforged.neoforge.attachment;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IAttachmentSerializer<T> {
    T read(IAttachmentHolder holder, ValueInput input);

    /** False when there is nothing to save. */
    boolean write(T attachment, ValueOutput output);
}
