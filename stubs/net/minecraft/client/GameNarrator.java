// Stand-in for Minecraft's GameNarrator: what it says is printed as [narrator] lines.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import standin.Console;

public class GameNarrator {
    public void saySystemNow(Component message) { Console.print("[narrator] " + message.getString()); }
}
