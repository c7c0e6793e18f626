// Stand-in for Minecraft's Entity: identity, level and position.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private EntityType<?> type;
    private UUID uuid;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    protected Entity(EntityType<?> type, Level level) {
        this(level, UUID.randomUUID());
        this.type = type;
    }

    public EntityType<?> getType() { return type; }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float value) { yRot = value; }
    public void setXRot(float value) { xRot = value; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    /** Launcher only: the entity is back in the world (for example a respawn). */
    public void unsetRemoved() { removed = false; }
}
