// Stand-in for Minecraft's ChatScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /**
     * The initial text is dropped, and no chat box is shown.
     */
    public ChatScreen(String initial) { super(Component.literal("Chat")); }
}
