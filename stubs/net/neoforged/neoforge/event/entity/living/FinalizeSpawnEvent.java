// Stand-in for NeoForge's FinalizeSpawnEvent: posted before a mob's finalizeSpawn. Cancelling skips
// finalizeSpawn only; setSpawnCancelled(true) keeps the mob out of the level.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    private final EntitySpawnReason spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z, EntitySpawnReason spawnType) {
        super(mob, level, x, y, z);
        this.spawnType = spawnType;
    }

    public EntitySpawnReason getSpawnType() { return spawnType; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
}
