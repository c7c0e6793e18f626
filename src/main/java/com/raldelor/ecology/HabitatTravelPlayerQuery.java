package com.raldelor.ecology;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** {@code /primalrealms habitat} for one player: a one-position query at their block through the runtime. */
public final class HabitatTravelPlayerQuery {
    private HabitatTravelPlayerQuery() {}

    /** HOLD unless on the server thread for the player this server lists under that UUID. */
    public static HabitatTravelView.View inspect(MinecraftServer server, HabitatRuntime runtime, ServerPlayer player) {
        if (server == null || runtime == null || player == null || !server.isSameThread()
                || player.level().getServer() != server || server.getPlayerList().getPlayer(player.getUUID()) != player) {
            return HabitatTravelView.describe(null);
        }
        return HabitatTravelView.describe(runtime.queryBatch(List.of(
                new MinecraftHabitatQuery.Position(player.level().dimension(), player.blockPosition()))));
    }
}
