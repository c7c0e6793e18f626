// Stand-in for Minecraft's Entity: identity, level, position, pose, box and view, the fluid or fire it stands
// in, attachments and NeoForge's persistent data, saved and loaded.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private EntityType<?> type;
    private UUID uuid;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    private Pose pose = Pose.STANDING;
    public double fallDistance;
    private Vec3 deltaMovement = Vec3.ZERO;
    private CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    protected Entity(EntityType<?> type, Level level) {
        this(level, UUID.randomUUID());
        this.type = type;
    }

    public EntityType<?> getType() { return type; }
    /** The network id (unique in the process). */
    public int getId() { return id; }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Pose getPose() { return pose; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public AABB getBoundingBox() { return getDimensions(pose).makeBoundingBox(position.x, position.y, position.z); }
    public Vec3 getEyePosition() { return position.add(0, getDimensions(pose).eyeHeight(), 0); }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    /** Nothing rides or sleeps in the stand-in; only a player spectates (its game mode). */
    public boolean isSpectator() { return false; }
    public boolean isPassenger() { return false; }
    public boolean isVehicle() { return false; }
    /** Here: the feet rest on a block's collision shape (the stand-in moves entities only by setting them down). */
    public boolean onGround() {
        BlockPos below = BlockPos.containing(getX(), getY() - 1.0E-6, getZ());
        VoxelShape shape = level.getBlockState(below).getCollisionShape(level, below);
        return !shape.isEmpty() && Math.abs(below.getY() + shape.bounds().maxY - getY()) < 1.0E-6;
    }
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
    /**
     * Only the fluid in the block at the feet counts here; the game tests the whole bounding box
     * against fluid heights and updates the result once a tick.
     */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(FluidTags.WATER); }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }
    /** Here: while in lava or in a fire block (the game keeps burning a while after). */
    public boolean isOnFire() { return isInLava() || level.getBlockState(blockPosition()).is(Blocks.FIRE); }
    public boolean isPickable() { return false; }
    public boolean isInvulnerable() { return false; }
    /**
     * Here invulnerability blocks every source; the game lets sources tagged to bypass it through,
     * such as the generic kill, and also checks fire immunity.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isRemoved() || isInvulnerable(); }

    /**
     * The partial tick is ignored; the game blends the previous and current rotation by it.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /** Writes the entity's data: position, rotation, NeoForge's persistent data and attachments, then its kind's own. */
    public void saveWithoutId(ValueOutput output) {
        // These key names differ from the game's, which stores a Pos list and a Rotation list, and
        // the UUID and motion are not saved here as the game saves them.
        output.putDouble("x", getX());
        output.putDouble("y", getY());
        output.putDouble("z", getZ());
        output.putFloat("yaw", yRot);
        output.putFloat("pitch", xRot);
        output.store("NeoForgeData", persistentData);
        serializeAttachments(output);
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote (SurvivalPlayerLoadMixin wraps it). */
    public void load(ValueInput input) {
        setPos(input.getDoubleOr("x", getX()), input.getDoubleOr("y", getY()), input.getDoubleOr("z", getZ()));
        yRot = input.getFloatOr("yaw", yRot);
        xRot = input.getFloatOr("pitch", xRot);
        persistentData = input.read("NeoForgeData").orElseGet(CompoundTag::new);
        deserializeAttachments(input);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}
}
