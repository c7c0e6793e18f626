// Stand-in for Minecraft's InteractionHand.
package net.minecraft.world;

import net.minecraft.world.entity.HumanoidArm;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND;

    /** The arm holding this hand's item, for an entity whose main arm is mainArm. */
    public HumanoidArm asArm(HumanoidArm mainArm) { return this == MAIN_HAND ? mainArm : mainArm.getOpposite(); }
}
