// Stand-in for NeoForge's RenderArmEvent: before the first-person arm is drawn (game bus); cancelling hides it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderArmEvent extends Event implements ICancellableEvent {
    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;
    private final int lightCoords;
    private final PlayerRenderState playerRenderState;
    private final HumanoidArm arm;
    private final ModelPart armPart;

    public RenderArmEvent(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, PlayerRenderState playerRenderState, HumanoidArm arm, ModelPart armPart) {
        this.poseStack = poseStack;
        this.collector = collector;
        this.lightCoords = lightCoords;
        this.playerRenderState = playerRenderState;
        this.arm = arm;
        this.armPart = armPart;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }
    public int getLightCoords() { return lightCoords; }
    public PlayerRenderState getPlayerRenderState() { return playerRenderState; }
    public HumanoidArm getArm() { return arm; }
    public ModelPart getArmPart() { return armPart; }

    /** The local player's state for the hand (the stand-in's holder of it). */
    public static final class PlayerRenderState {
        public AvatarRenderState avatarRenderState;
    }
}
