/*
 * When the server data pack finders are collected, and only if a mod with id alexsmobs is loaded,
 * this adds a data pack bundled under the primalrealms namespace. The pack is registered as
 * built-in and always active, and it is placed at the top of the pack order.
 */
package com.raldelor.compat.alexsmobs;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** Registers the built-in seal reward data pack only when Alex's Mobs is present. */
@EventBusSubscriber(modid = "primalrealms")
public final class SealRewardDataPack {
    private SealRewardDataPack() {}

    /**
     * Runs once for each pack type that is gathered. Client resource passes and installs without
     * the alexsmobs mod return without adding anything.
     */
    @SubscribeEvent
    public static void register(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA || !ModList.get().isLoaded("alexsmobs")) {
            return;
        }
        // The boolean true marks the pack as always active, so users cannot turn it off. Position
        // TOP gives its files priority over packs placed below it.
        event.addPackFinders(Identifier.fromNamespaceAndPath(
                        "primalrealms",
                        "resourcepacks/primalrealms_seal_reward"),
                PackType.SERVER_DATA,
                Component.literal("Primal Realms: seal reward context compatibility"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP);
    }
}
