// Stand-in for Minecraft's LivingEntityRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class LivingEntityRenderState extends EntityRenderState {
    public float yRot, xRot, walkAnimationSpeed;
    public boolean isInvisibleToPlayer;
    public ItemStack headEquipment = ItemStack.EMPTY;
}
