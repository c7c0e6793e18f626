// Stand-in for Minecraft's RenderType: here only its name (with its texture), for the record of what is drawn.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;

    protected RenderType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
