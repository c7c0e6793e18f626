// Stand-in for Minecraft's KeyMapping: a named binding to a key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Key key) { this.key = key; }

    public InputConstants.Key getKey() { return key; }
}
