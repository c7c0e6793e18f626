// Stand-in for Minecraft's EntityRenderer: nothing is drawn; the shadow radius is kept.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    /** Launcher only: the shadow radius the renderer was given. */
    public float shadowRadius() { return shadowRadius; }
}
