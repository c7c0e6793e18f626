/*
 * Hooks the head of getPlayer() on GlitchCore's client payload-handler class. For a client-side
 * sereneseasons:sync_season_cycle payload, it makes the lookup return an empty Optional unless the
 * client has a player and a level, and the payload arrived on the current live play connection.
 * Every other payload, and every context that is not a client context, runs the original method.
 * The lookup must happen on the client thread, or it throws.
 */
package com.raldelor.mixin.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.handling.ClientPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns no player for Serene Seasons' season cycle sync unless the client is attached to a live play connection.
 */
@Pseudo
@Mixin(targets = "glitchcore.neoforge.network.GCPayloadFactory$PayloadHandler$1", remap = false)
public abstract class SereneSeasonClientLifecycleMixin {
    /**
     * The payload context this handler holds, read to get the payload id, listener and protocol.
     */
    @Shadow(remap = false) @Final private IPayloadContext val$context;
    @Inject(method = "getPlayer()Ljava/util/Optional;", at = @At("HEAD"), cancellable = true,
        require = 1, allow = 1, remap = false)
    private void primalrealms$ignoreDetachedSeasonSync(
        CallbackInfoReturnable<Optional<Player>> cir) {
        // Anything other than a client context carrying this exact payload id returns immediately,
        // so the original getPlayer runs.
        if (!(val$context instanceof ClientPayloadContext context)
            || !"sereneseasons:sync_season_cycle".equals(context.payloadId().toString())) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Throws instead of reading Minecraft's client fields from another thread.
        if (!minecraft.isSameThread()) throw new IllegalStateException("Season " +
            "sync player lookup outside client thread");
        LocalPlayer player = minecraft.player;
        ClientPacketListener connection =
            minecraft.getConnection();
        // An empty Optional is returned when any condition fails. That covers no local player,
        // level or connection; a listener that is not the current connection; a protocol other
        // than PLAY; a connection that is not accepting messages; an underlying connection whose
        // listener differs; or a player in another level. If all pass, the original method runs.
        if (player == null || minecraft.level == null || connection == null ||
            context.listener() != connection
            || context.protocol() != ConnectionProtocol.PLAY ||
            !connection.isAcceptingMessages() ||
            connection.getConnection().getPacketListener() != connection ||
            player.level() != minecraft.level) cir.setReturnValue(Optional.empty());
    }
}
