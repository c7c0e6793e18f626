// Stand-in for Mojang's InputConstants: a key and its name.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public record Key(String name) {
        public Component getDisplayName() { return Component.literal(name); }
    }
}
