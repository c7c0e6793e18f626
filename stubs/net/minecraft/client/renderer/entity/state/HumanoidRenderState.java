// Stand-in for Minecraft's HumanoidRenderState: a humanoid's pose, hands, held items and worn armour.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public boolean isCrouching, isPassenger, isUsingItem;
    public float swingAnimation, ticksUsingItem, maxCrossbowChargeDuration;
    public Swing currentSwing;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY, leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public ItemStack rightHandItemStack = ItemStack.EMPTY, leftHandItemStack = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY, legsEquipment = ItemStack.EMPTY, feetEquipment = ItemStack.EMPTY;

    public HumanoidModel.ArmPose getArmPose(HumanoidArm arm) { return arm == HumanoidArm.RIGHT ? rightArmPose : leftArmPose; }
    public ItemStack getUseItemStackForArm(HumanoidArm arm) { return arm == HumanoidArm.RIGHT ? rightHandItemStack : leftHandItemStack; }

    /** The swing under way: the hand that swings. */
    public record Swing(InteractionHand hand) {}
}
