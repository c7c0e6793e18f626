// Stand-in for Minecraft's KeyEvent: a GLFW key code with its scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public int input() { return key; }
}
