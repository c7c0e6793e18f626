// Stand-in for Minecraft's Player: profile, body size, block reach, inventory (saved), hands and worn items, game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    /**
     * Worn items live only in this map and are not saved with the player, unlike Minecraft.
     */
    private final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.name(); }

    /**
     * Every pose gets the standing size here, whereas Minecraft shrinks the box for crouching,
     * swimming and sleeping.
     */
    @Override public EntityDimensions getDimensions(Pose pose) { return new EntityDimensions(0.6F, 1.8F, 1.62F); }

    /** The block is within the default reach (4.5 blocks) of the eyes, plus the margin. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double margin) {
        // The reach is fixed at 4.5 here, rather than read from the player's block-reach attribute
        // as in Minecraft.
        return new AABB(pos).distanceToSqr(getEyePosition()) < (4.5 + margin) * (4.5 + margin);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        inventory.save(output.child("Inventory"));
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.child("Inventory").ifPresent(inventory::load);
    }

    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return inventory.offhand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack); else inventory.offhand = stack;
    }

    public GameType gameMode() { return gameMode; }
    /** True when the mode changed (the server's /gamemode; the client's player follows its server player). */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            default -> worn.getOrDefault(slot, ItemStack.EMPTY);
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> setItemInHand(InteractionHand.MAIN_HAND, stack);
            case OFFHAND -> setItemInHand(InteractionHand.OFF_HAND, stack);
            default -> worn.put(slot, stack);
        }
    }
    public double blockInteractionRange() { return 4.5; }
}
