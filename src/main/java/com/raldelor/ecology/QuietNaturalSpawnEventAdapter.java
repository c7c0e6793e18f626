package com.raldelor.ecology;

import java.util.function.Function;

import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** Applies the quiet-spawn decision to a FinalizeSpawnEvent. */
public final class QuietNaturalSpawnEventAdapter {
    private QuietNaturalSpawnEventAdapter() {}

    /**
     * Only natural spawns (the periodic spawner and chunk generation) are decided; spawn eggs,
     * spawners, breeding, commands and the rest are never consulted. UNCHANGED leaves the event as
     * it is. SUPPRESS and HOLD both cancel the spawn and skip finalizeSpawn. A cancellation made
     * by an earlier listener is never undone.
     */
    public static void accept(FinalizeSpawnEvent event,
                              Function<FinalizeSpawnEvent, QuietNaturalSpawnPolicy.Decision> decision) {
        if (event == null || (event.getSpawnType() != EntitySpawnReason.NATURAL
                && event.getSpawnType() != EntitySpawnReason.CHUNK_GENERATION)) return;
        if (decision.apply(event) == QuietNaturalSpawnPolicy.Decision.UNCHANGED) return;
        event.setSpawnCancelled(true);
        event.setCanceled(true);
    }
}
