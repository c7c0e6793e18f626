// Stand-in for Minecraft's MouseButtonInfo: SDL button number (1 left, 3 right) and modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
