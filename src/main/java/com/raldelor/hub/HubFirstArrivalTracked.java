/*
 * Declares a per-server, per-player query for whether first-arrival proof exists.
 */
package com.raldelor.hub;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface HubFirstArrivalTracked {
    boolean primalrealms$hasFirstArrivalProof(MinecraftServer server, UUID playerId);
}
