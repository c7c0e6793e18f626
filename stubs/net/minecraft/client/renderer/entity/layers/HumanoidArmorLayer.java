// Stand-in for Minecraft's HumanoidArmorLayer: the armour worn in each slot, drawn on an armour model posed for the
// state (the legs' slot on the inner model, the others on the outer) with only the slot's parts shown.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private final A innerModel, outerModel;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    public static boolean shouldRender(ItemStack stack, EquipmentSlot slot) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == slot && equippable.assetId().isPresent();
    }

    @Override public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        renderArmorPiece(poseStack, collector, state.chestEquipment, EquipmentSlot.CHEST, light, state);
        renderArmorPiece(poseStack, collector, state.legsEquipment, EquipmentSlot.LEGS, light, state);
        renderArmorPiece(poseStack, collector, state.feetEquipment, EquipmentSlot.FEET, light, state);
        renderArmorPiece(poseStack, collector, state.headEquipment, EquipmentSlot.HEAD, light, state);
    }

    private void renderArmorPiece(PoseStack poseStack, SubmitNodeCollector collector, ItemStack stack, EquipmentSlot slot, int light, S state) {
        if (!shouldRender(stack, slot)) return;
        Identifier asset = stack.get(DataComponents.EQUIPPABLE).assetId().orElseThrow().identifier();
        if (asset.equals(EquipmentAssets.ELYTRA.identifier())) return;
        A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
        model.setupAnim(state);
        model.setAllVisible(false);
        switch (slot) {
            case HEAD -> model.head.visible = true;
            case CHEST -> model.body.visible = model.rightArm.visible = model.leftArm.visible = true;
            case LEGS -> model.body.visible = model.rightLeg.visible = model.leftLeg.visible = true;
            default -> model.rightLeg.visible = model.leftLeg.visible = true;
        }
        // The texture path here comes straight from the asset id, with no dye colour, trim or
        // glint. Minecraft reads the asset's equipment definition for its layers and adds those.
        Identifier texture = asset.withPath("textures/entity/equipment/" + (slot == EquipmentSlot.LEGS ? "humanoid_leggings/" : "humanoid/") + asset.getPath() + ".png");
        collector.submitModelPart(model.root(), poseStack, RenderTypes.armorCutoutNoCull(texture), light, LivingEntityRenderer.getOverlayCoords(state, 0));
    }
}
