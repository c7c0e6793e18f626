// Stand-in for Minecraft's PlayerCapeModel: the cape, on a humanoid body.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerCapeModel extends HumanoidModel<AvatarRenderState> {
    public PlayerCapeModel(ModelPart root) { super(root); }
}
