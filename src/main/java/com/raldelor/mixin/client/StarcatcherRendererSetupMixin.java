/*
 * Redirects the five EntityRenderers.register calls in Starcatcher's onClientSetup handler. Each
 * registration is passed to event.enqueueWork, so it runs later as deferred setup work on the main
 * thread instead of inline in the event. Any other number of matching calls stops the mixin from
 * applying.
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
 * Submits Starcatcher's client-setup renderer registrations as enqueued setup work.
 */
@Pseudo
@Mixin(targets = "com.wdiscute.starcatcher.event.SCClientEvents", remap = false)
public abstract class StarcatcherRendererSetupMixin {
    /**
     * require and allow of 5 pin the number of matching calls exactly, so any other count fails
     * application.
     */
    @Redirect(
        method = "onClientSetup(Lnet/neoforged/fml/event/lifecycle/FMLClientSetupEvent;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderers;register(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/client/renderer/entity/EntityRendererProvider;)V",
            remap = false
        ),
        require = 5,
        allow = 5,
        remap = false
    )
    private static <T extends Entity> void primalrealms$deferStarcatcherRenderer(
        EntityType<? extends T> type,
        EntityRendererProvider<T> provider,
        FMLClientSetupEvent event
    ) {
        // Type and provider are captured as passed, so the deferred call registers the same pair.
        event.enqueueWork(() -> EntityRenderers.register(type, provider));
    }
}
