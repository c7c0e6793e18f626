// Stand-in for Minecraft's LinearLayout: children one after another.
package net.minecraft.client.gui.layouts;

public class LinearLayout extends AbstractLayout {}
