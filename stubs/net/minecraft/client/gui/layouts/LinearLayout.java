// Stand-in for Minecraft's LinearLayout (only its type is used).
package net.minecraft.client.gui.layouts;

public class LinearLayout extends AbstractLayout {}
