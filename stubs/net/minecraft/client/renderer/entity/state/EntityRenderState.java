// Stand-in for Minecraft's EntityRenderState: what a renderer draws an entity from, taken from it each frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public float ageInTicks;
    public boolean isInvisible;
    public int outlineColor, lightCoords = 0xF000F0;
}
