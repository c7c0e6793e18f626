// Stand-in for Minecraft's SwingAnimation: how an arm swing is shown (plain here).
package net.minecraft.world.item.component;

public record SwingAnimation() {
    public static final SwingAnimation DEFAULT = new SwingAnimation();
}
