// Stand-in for Minecraft's PrimaryLevelData: a world's level.dat. The stand-in saves none, so every world opens
// uninitialized and is initialized once its levels are created.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private volatile boolean initialized;

    @Override public ServerLevelData overworldData() { return this; }
    @Override public boolean isInitialized() { return initialized; }
    @Override public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
