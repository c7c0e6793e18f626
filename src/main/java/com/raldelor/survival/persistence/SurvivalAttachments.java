/*
 * Registers the survival record as a player attachment under the primalrealms namespace. It is
 * serialized as the single envelope string and copied on death. On read, the attachment's envelope
 * string goes back through SurvivalSavedRecord.inspect with the holder's UUID. On write, only that
 * string is stored.
 */
package com.raldelor.survival.persistence;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The player's survival record: saved with the player and carried over on death. */
public final class SurvivalAttachments {
    private static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "primalrealms");

    /** Absent until the service commits one; the default is an unbound record nobody owns. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SurvivalSavedRecord>> SURVIVAL_RECORD =
            TYPES.register("survival_record", () -> AttachmentType.builder(
                            () -> SurvivalSavedRecord.inspect(new UUID(0L, 0L), new CompoundTag()))
                    .serialize(new IAttachmentSerializer<SurvivalSavedRecord>() {
                        // Reading builds a fresh tag holding only the envelope, so any other keys
                        // under the attachment are dropped.
                        @Override public SurvivalSavedRecord read(IAttachmentHolder holder, ValueInput input) {
                            CompoundTag tag = new CompoundTag();
                            input.getString(SurvivalSavedRecord.ENVELOPE).ifPresent(text -> tag.putString(SurvivalSavedRecord.ENVELOPE, text));
                            // The owner comes from the holder's own UUID rather than from the
                            // saved data, and the holder is cast to Entity.
                            return SurvivalSavedRecord.inspect(((Entity) holder).getUUID(), tag);
                        }

                        @Override public boolean write(SurvivalSavedRecord record, ValueOutput output) {
                            // Writes only the envelope string and reports whether one existed, so
                            // a record without an envelope writes nothing.
                            Optional<String> text = record.savedTag().getString(SurvivalSavedRecord.ENVELOPE);
                            text.ifPresent(value -> output.putString(SurvivalSavedRecord.ENVELOPE, value));
                            return text.isPresent();
                        }
                    })
                    .copyOnDeath()
                    .build());

    private SurvivalAttachments() {}

    public static void register(IEventBus bus) {
        // The holder above is created only once this deferred register is attached to the bus.
        TYPES.register(bus);
    }
}
