// Stand-in for NeoForge's AttachmentHolder: the attachments of one object, saved with it (under neoforge:attachments,
// one child per type id) and copied to another by saving and reading them.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override public final boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Override public final <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, absent -> type.defaultValue()); }

    @SuppressWarnings("unchecked")
    @Override public final <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, Objects.requireNonNull(data)); }

    /** Saves each attachment whose serializer has something to save. */
    protected final void serializeAttachments(ValueOutput output) {
        CompoundTag saved = new CompoundTag();
        attachments.forEach((type, value) -> {
            CompoundTag one = new CompoundTag();
            if (write(type, value, one)) saved.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), one);
        });
        if (!saved.equals(new CompoundTag())) output.store("neoforge:attachments", saved);
    }

    /** Reads each registered type saved in the input. */
    protected final void deserializeAttachments(ValueInput input) {
        input.child("neoforge:attachments").ifPresent(saved -> NeoForgeRegistries.ATTACHMENT_TYPES.keySet().forEach(id -> saved.child(id.toString())
                .ifPresent(one -> read(NeoForgeRegistries.ATTACHMENT_TYPES.getValue(id), one))));
    }

    @SuppressWarnings("unchecked")
    private static <T> boolean write(AttachmentType<T> type, Object value, CompoundTag into) {
        return type.serializer() != null && type.serializer().write((T) value, ValueOutput.of(into));
    }

    private <T> void read(AttachmentType<T> type, ValueInput input) {
        if (type.serializer() != null) attachments.put(type, type.serializer().read(this, input));
    }

    /** Launcher only: as a player clone does; on death only the copyOnDeath types. */
    public void copyAttachmentsTo(AttachmentHolder target, boolean death) {
        attachments.forEach((type, value) -> copy(type, value, target, death));
    }

    private static <T> void copy(AttachmentType<T> type, Object value, AttachmentHolder target, boolean death) {
        CompoundTag saved = new CompoundTag();
        if ((type.copyOnDeath() || !death) && write(type, value, saved)) target.read(type, ValueInput.of(saved));
    }
}
