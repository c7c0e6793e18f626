// Stand-in for Minecraft's EntityModel: a root model part, posed for each frame.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<T extends EntityRenderState> {
    private final ModelPart root;

    protected EntityModel(ModelPart root) { this.root = root; }

    public ModelPart root() { return root; }

    /** Poses the model for the state: the stand-in's models stand in their initial pose. */
    public void setupAnim(T state) { root.getAllParts().forEach(ModelPart::resetPose); }
}
