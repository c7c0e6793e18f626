// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs, where a hand holds an item, and the arm poses of
// held items.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Without a setupAnim override, the head and limbs keep their initial pose, whereas Minecraft's
 * humanoid model swings them as the entity walks and attacks.
 */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public void setAllVisible(boolean visible) {
        head.visible = body.visible = rightArm.visible = leftArm.visible = rightLeg.visible = leftLeg.visible = visible;
    }

    /** Moves the pose to the arm's pivot, as the arm is posed. */
    public void translateToHand(T state, HumanoidArm arm, PoseStack poseStack) {
        root().translateAndRotate(poseStack);
        (arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }

    public enum ArmPose {
        EMPTY(false, false), ITEM(false, false), BLOCK(false, false), BOW_AND_ARROW(true, true), THROW_TRIDENT(false, true),
        CROSSBOW_CHARGE(true, true), CROSSBOW_HOLD(true, true), SPYGLASS(false, false), TOOT_HORN(false, false), BRUSH(false, false),
        SPEAR(false, true);

        private final boolean twoHanded, affectsOffhandPose;

        ArmPose(boolean twoHanded, boolean affectsOffhandPose) {
            this.twoHanded = twoHanded;
            this.affectsOffhandPose = affectsOffhandPose;
        }

        public boolean isTwoHanded() { return twoHanded; }
        public boolean affectsOffhandPose() { return affectsOffhandPose; }
    }
}
