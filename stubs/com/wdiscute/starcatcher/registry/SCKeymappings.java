// Stand-in for Starcatcher's key mappings: the minigame's hit key.
package com.wdiscute.starcatcher.registry;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;

public final class SCKeymappings {
    public static final KeyMapping MINIGAME_HIT = new KeyMapping("key.starcatcher.minigame_hit", new InputConstants.Key("Space"));
}
