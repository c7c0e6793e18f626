// Stand-in for Minecraft's ServerLevelData: a server level's saved data; here only whether it was initialized.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    boolean isInitialized();
    void setInitialized(boolean initialized);
}
