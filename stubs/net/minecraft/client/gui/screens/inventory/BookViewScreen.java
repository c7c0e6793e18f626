// Stand-in for Minecraft's BookViewScreen: reading a book, on its page texture.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BookViewScreen extends Screen {
    public static final Identifier BOOK_LOCATION = Identifier.withDefaultNamespace("textures/gui/book.png");

    public BookViewScreen() { super(Component.literal("Book")); }
}
