// Stand-in for Minecraft's KeyMapping: a named binding to a key, and whether it is held down.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final InputConstants.Key key;
    private volatile boolean down;

    public KeyMapping(String name, InputConstants.Key key) { this.key = key; }

    public InputConstants.Key getKey() { return key; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}
