// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.id());
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.name(); }
}
