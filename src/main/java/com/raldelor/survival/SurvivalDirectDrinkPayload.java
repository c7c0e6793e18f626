/*
 * Defines an empty client-to-server packet that asks the server to perform a direct drink. It
 * carries no fields: encoding writes nothing and decoding returns the shared INSTANCE. register
 * installs it under registrar version "survival-drink-1" and hands each sending server player to
 * SurvivalLifecycleBindings.directDrink.
 */
package com.raldelor.survival;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record SurvivalDirectDrinkPayload() implements CustomPacketPayload {
    public static final SurvivalDirectDrinkPayload INSTANCE = new SurvivalDirectDrinkPayload();
    public static final Type<SurvivalDirectDrinkPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("primalrealms", "direct_drink"));
    /**
     * Zero bytes are written or read, so every decoded packet is the same singleton.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SurvivalDirectDrinkPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SurvivalDirectDrinkPayload decode(RegistryFriendlyByteBuf buffer) {
                    return INSTANCE;
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, SurvivalDirectDrinkPayload value) {}
            };

    @Override
    public Type<SurvivalDirectDrinkPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event, SurvivalLifecycleBindings bindings) {
        // HandlerThread.MAIN runs the handler on the main thread, where the bindings and service
        // state are touched.
        PayloadRegistrar registrar = event.registrar("survival-drink-1").executesOn(HandlerThread.MAIN);
        registrar.playToServer(TYPE, CODEC, (ignored, context) -> {
            // A context whose player is not a ServerPlayer is ignored without error.
            if (context.player() instanceof ServerPlayer player) {
                bindings.directDrink(player);
            }
        });
    }
}
