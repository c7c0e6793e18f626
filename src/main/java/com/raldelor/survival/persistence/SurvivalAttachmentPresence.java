package com.raldelor.survival.persistence;

import net.minecraft.world.level.storage.ValueInput;

/** Whether saved entity data holds a survival record, read before the entity loads it. */
public final class SurvivalAttachmentPresence {
    public enum Presence { PRESENT, ABSENT }

    private SurvivalAttachmentPresence() {}

    /** NeoForge keeps an entity's attachments under neoforge:attachments, one child per type id. */
    public static Presence inspect(ValueInput input) {
        return input.child("neoforge:attachments")
                .flatMap(attachments -> attachments.child(SurvivalAttachments.SURVIVAL_RECORD.getId().toString()))
                .isPresent() ? Presence.PRESENT : Presence.ABSENT;
    }
}
