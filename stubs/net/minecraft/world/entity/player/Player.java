// Stand-in for Minecraft's Player: profile, inventory and hands (a survival player: not creative).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.name(); }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return inventory.offhand; }
    public boolean isCreative() { return false; }
    public double blockInteractionRange() { return 4.5; }
}
