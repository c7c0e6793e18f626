// Stand-in for Minecraft's GameType: a player's game mode (the three the stand-in's /gamemode sets).
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
