// Stand-in for Minecraft's Entity: identity, level, position and view, the fluid or fire it stands in, attachments
// and NeoForge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private final UUID uuid;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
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
    public CompoundTag getPersistentData() { return persistentData; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }
    /** Here: while in lava or in a fire block (the game keeps burning a while after). */
    public boolean isOnFire() { return isInLava() || level.getBlockState(blockPosition()).is(Blocks.FIRE); }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isInvulnerable() { return false; }
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved() || isInvulnerable(); }
    /** A player's size: 0.6 wide, 1.8 tall, eyes at 1.62. */
    public AABB getBoundingBox() { return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3); }
    public Vec3 getEyePosition() { return position.add(0, 1.62, 0); }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /** Launcher only: the entity is back in the world (for example a respawn). */
    public void unsetRemoved() { removed = false; }
}
