// Stand-in for Minecraft's PlayerDataStorage: the world's player data directory (created when opened).
package net.minecraft.world.level.storage;

import java.io.File;

public class PlayerDataStorage {
    private final File playerDir;

    public PlayerDataStorage(File playerDir) {
        this.playerDir = playerDir;
        playerDir.mkdirs();
    }

    public File getPlayerDir() { return playerDir; }
}
