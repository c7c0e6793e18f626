// Stand-in for Minecraft's AbstractContainerScreen: a screen over a container's slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractContainerScreen extends Screen {
    protected AbstractContainerScreen(Component title) { super(title); }
}
