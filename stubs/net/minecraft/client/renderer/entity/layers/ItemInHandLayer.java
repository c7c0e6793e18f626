// Stand-in for Minecraft's ItemInHandLayer: the item in each hand, at the hand of the model's arm, turned as held; the
// stand-in's item model is a flat box half a block wide.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class ItemInHandLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private static final ModelPart ITEM = new ModelPart(List.of(new ModelPart.Cube(-4, -4, -0.5F, 4, 4, 0.5F)), Map.of());

    public ItemInHandLayer(RenderLayerParent<S, M> renderer) { super(renderer); }

    @Override public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitArmWithItem(state, state.rightHandItemStack, HumanoidArm.RIGHT, poseStack, collector, light);
        submitArmWithItem(state, state.leftHandItemStack, HumanoidArm.LEFT, poseStack, collector, light);
    }

    protected void submitArmWithItem(S state, ItemStack stack, HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        getParentModel().translateToHand(state, arm, poseStack);
        poseStack.mulPose(new Matrix4f().rotationX((float) Math.toRadians(-90)).rotateY((float) Math.PI));
        poseStack.translate((arm == HumanoidArm.LEFT ? -1 : 1) / 16F, 0.125F, -0.625F);
        // The texture path comes from the item's registry id, where Minecraft draws the item's own
        // model with its textures.
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        collector.submitModelPart(ITEM, poseStack, RenderTypes.entityCutout(item.withPath("textures/item/" + item.getPath() + ".png")), light,
                LivingEntityRenderer.getOverlayCoords(state, 0));
        poseStack.popPose();
    }
}
