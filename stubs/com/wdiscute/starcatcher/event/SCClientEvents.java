// Stand-in for Starcatcher's client events: at client setup its handler registers the renderers of its five entity
// types, one EntityRenderers.register call each (StarcatcherRendererSetupMixin defers them to enqueued work).
package com.wdiscute.starcatcher.event;

import com.wdiscute.starcatcher.Starcatcher;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "starcatcher", value = Dist.CLIENT)
public final class SCClientEvents {
    private SCClientEvents() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        EntityRenderers.register(Starcatcher.BOBBER.get(), NoopRenderer::new);
        EntityRenderers.register(Starcatcher.FISH.get(), NoopRenderer::new);
        EntityRenderers.register(Starcatcher.BOTTLE.get(), NoopRenderer::new);
        EntityRenderers.register(Starcatcher.CHEST.get(), NoopRenderer::new);
        EntityRenderers.register(Starcatcher.NET.get(), NoopRenderer::new);
    }
}
