// Stand-in for NeoForge's AttachmentHolder: the attachments of one object, copied to another by saving and reading them.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override public final boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Override public final <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, absent -> type.defaultValue()); }

    @SuppressWarnings("unchecked")
    @Override public final <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, Objects.requireNonNull(data)); }

    /** Launcher only: as a player clone does; on death only the copyOnDeath types. */
    public void copyAttachmentsTo(AttachmentHolder target, boolean death) {
        attachments.forEach((type, value) -> copy(type, value, target, death));
    }

    @SuppressWarnings("unchecked")
    private static <T> void copy(AttachmentType<T> type, Object value, AttachmentHolder target, boolean death) {
        CompoundTag saved = new CompoundTag();
        if (type.serializer() != null && (type.copyOnDeath() || !death) && type.serializer().write((T) value, ValueOutput.of(saved)))
            target.attachments.put(type, type.serializer().read(target, ValueInput.of(saved)));
    }
}
