/*
 * Registers the hub's client-side content on the mod event bus: standalone models, render
 * pipelines, fallback block-state models, a reload listener that signals when models are ready,
 * and block entity renderers for three anchor types. A single readiness gate is registered as that
 * reload listener and also passed to every renderer, so rendering consults the same reload epoch
 * the listener publishes.
 */
package com.raldelor.hubvisuals.client;

import com.raldelor.hubvisuals.HubFrameAnchors;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

@EventBusSubscriber(modid = "primalrealms_hub", value = Dist.CLIENT)
public final class HubFrameClient {
    /**
     * One shared gate: the reload listener writes its signal and every renderer reads it.
     */
    private static final HubFrameResources RESOURCES = new HubFrameResources();

    private HubFrameClient() {}

    @SubscribeEvent
    public static void models(ModelEvent.RegisterStandalone event) {
        HubFrameSceneModels.registerStandalone(event);
    }

    @SubscribeEvent
    public static void pipelines(RegisterRenderPipelinesEvent event) {
        HubOpaquePipelines.register(event);
    }

    @SubscribeEvent
    public static void surfaces(RegisterBlockStateModels event) {
        HubSurfaceFallbackModels.register(event);
    }

    @SubscribeEvent
    public static void reload(AddClientReloadListenersEvent event) {
        RESOURCES.register(event);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each call builds a new renderer; the provider context is not used.
        event.registerBlockEntityRenderer(HubFrameAnchors.PVE_ENTITY.get(),
                context -> renderer());
        event.registerBlockEntityRenderer(HubFrameAnchors.FRONTIER_ENTITY.get(),
                context -> renderer());
        event.registerBlockEntityRenderer(HubFrameAnchors.TRAINER_ENTITY.get(),
                context -> renderer());
    }

    private static HubFrameSceneRenderer renderer() {
        // The supplier reads the ambient occlusion option each time it is invoked, not once at
        // construction.
        Minecraft minecraft = Objects.requireNonNull(Minecraft.getInstance(),
                "Native client owner unavailable");
        return new HubFrameSceneRenderer(minecraft.getModelManager(), RESOURCES,
                () -> minecraft.options.ambientOcclusion().get());
    }
}
