// Stand-in for Minecraft's EntityModel: a root model part (nothing is drawn).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<T extends EntityRenderState> {
    private final ModelPart root;

    protected EntityModel(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }
}
