// Stand-in for Minecraft's ElytraModel: the two wings.
package net.minecraft.client.model.object.equipment;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * The wings never spread here, unlike Minecraft's.
 */
public class ElytraModel extends EntityModel<HumanoidRenderState> {
    public ElytraModel(ModelPart root) { super(root); }
}
