// Stand-in for Minecraft's WingsLayer: an elytra worn in the chest slot, drawn on the elytra model posed for the
// state, an eighth of a block behind the body.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public class WingsLayer<S extends HumanoidRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    private final ElytraModel elytraModel;

    public WingsLayer(RenderLayerParent<S, M> renderer, EntityRendererProvider.Context context) {
        super(renderer);
        elytraModel = new ElytraModel(context.bakeLayer(ModelLayers.ELYTRA));
    }

    @Override public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        Equippable equippable = state.chestEquipment.get(DataComponents.EQUIPPABLE);
        // Only the elytra asset counts here; Minecraft accepts any equipment asset that has a
        // wings layer.
        if (equippable == null || !equippable.assetId().map(EquipmentAssets.ELYTRA::equals).orElse(false)) return;
        poseStack.pushPose();
        poseStack.translate(0, 0, 0.125F);
        elytraModel.setupAnim(state);
        // The texture is fixed, where Minecraft may use the player's own elytra or cape texture.
        collector.submitModelPart(elytraModel.root(), poseStack, RenderTypes.armorCutoutNoCull(Identifier.withDefaultNamespace("textures/entity/equipment/wings/elytra.png")),
                light, LivingEntityRenderer.getOverlayCoords(state, 0));
        poseStack.popPose();
    }
}
