// Stand-in for Minecraft's SpearAnimations: the spear's third-person use pose (no spear exists here, so it poses nothing).
package net.minecraft.client.model.effects;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public final class SpearAnimations {
    private SpearAnimations() {}

    public static void thirdPersonHandUse(ModelPart arm, ModelPart head, HumanoidArm side, ItemStack stack, HumanoidRenderState state) {}
}
