// Stand-in for Minecraft's LivingEntityRenderer: a model, the texture drawn on it and the layers drawn over it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override public M getModel() { return model; }
    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    /** The stand-in has no hurt or flash overlay. */
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) { return OverlayTexture.NO_OVERLAY; }

    /**
     * Submits a frame of the entity, in model space turned upright (y up from the feet): the posed model with its texture
     * unless invisible, then each layer.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.501F, 0);
        model.setupAnim(state);
        if (!state.isInvisible) collector.submitModelPart(model.root(), poseStack, RenderTypes.entityCutout(getTextureLocation(state)), state.lightCoords, getOverlayCoords(state, 0));
        for (RenderLayer<S, M> layer : layers) layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        poseStack.popPose();
    }
}
