/*
 * Redirects every EntityRenderers.register call in Macaw's furniture client-setup handler, under
 * either method-name spelling. Each registration is handed to event.enqueueWork instead of running
 * inline, so it becomes deferred work that NeoForge runs on the main thread. Exactly three call
 * sites must match across the listed methods, or the mixin fails to apply.
 */
package com.raldelor.mixin.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Queues Macaw's client-setup renderer registrations as enqueued setup work.
 */
@Pseudo
@Mixin(targets = "com.mcwfurnitures.kikoz.MacawsFurnitures", remap = false)
public abstract class MacawsRendererSetupMixin {
    /**
     * The handler's parameters are the redirected call's arguments followed by the target method's
     * FMLClientSetupEvent. The handler is non-static, matching the instance methods it targets.
     */
    @Redirect(
        method = {
            "onFMLCLientSetup(Lnet/neoforged/fml/event/lifecycle/FMLClientSetupEvent;)V",
            "onClientSetup(Lnet/neoforged/fml/event/lifecycle/FMLClientSetupEvent;)V"
        },
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderers;register(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/client/renderer/entity/EntityRendererProvider;)V",
            remap = false
        ),
        require = 3,
        allow = 3,
        remap = false
    )
    private <T extends Entity> void primalrealms$deferRenderer(
        EntityType<? extends T> type,
        EntityRendererProvider<T> provider,
        FMLClientSetupEvent event
    ) {
        // The lambda captures type and provider unchanged, so each registration keeps its original
        // arguments.
        event.enqueueWork(() -> EntityRenderers.register(type, provider));
    }
}
