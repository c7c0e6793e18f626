// Stand-in for Minecraft's EqualSpacingLayout (only its type is used).
package net.minecraft.client.gui.layouts;

public class EqualSpacingLayout extends AbstractLayout {}
