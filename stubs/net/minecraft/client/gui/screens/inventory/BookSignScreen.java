// Stand-in for Minecraft's BookSignScreen: signing a book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookSignScreen extends Screen {
    public BookSignScreen() { super(Component.literal("Sign Book")); }
}
