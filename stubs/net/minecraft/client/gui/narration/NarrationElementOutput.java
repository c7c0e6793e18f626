// Stand-in for Minecraft's NarrationElementOutput: where a widget puts what the narrator says of it.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
