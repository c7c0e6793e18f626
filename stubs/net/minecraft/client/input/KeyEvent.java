// Stand-in for Minecraft's KeyEvent: a key as the host's SDL input gives it (its scancode, the USB HID usage, e.g. 41
// Escape, 40 Enter, 44 Space, 80 Left), with modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public int input() { return key; }
}
