/*
 * Cancels breaking and placing of blocks inside one inclusive box of one dimension on one server.
 * Both handlers pass the event's level and position to covers; on a match they cancel the event
 * and then, only if a server player caused it, send that player a red chat notice. Other causes
 * are stopped silently.
 */
package com.raldelor.ecology;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** Keeps the blocks of the active sanctuary box: no breaking or placing by anyone while it is registered. */
public final class SanctuaryEvents {
    /** Inclusive block bounds. */
    public record Region(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        /**
         * Both ends of each axis are included: a box from 0 to 10 contains x = 10 but not x = 11.
         */
        boolean contains(BlockPos pos) {
            return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                    && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        }
    }

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Region region;

    SanctuaryEvents(MinecraftServer server, ResourceKey<Level> dimension, Region region) {
        this.server = server;
        this.dimension = dimension;
        this.region = region;
    }

    /** Only the owning server's live level of the sanctuary dimension. */
    boolean covers(LevelAccessor level, BlockPos pos) {
        // Comparing the level with the owning server's level for the stored dimension keeps the
        // box off other servers and off other dimensions at the same coordinates. A null position
        // gives false instead of an exception.
        return level instanceof ServerLevel serverLevel && pos != null && serverLevel.getServer() == server
                && server.getLevel(dimension) == serverLevel && region.contains(pos);
    }

    @SubscribeEvent
    public void onBlockBreak(BreakBlockEvent event) {
        if (!covers(event.getLevel(), event.getPos())) return;
        // Cancelling comes before the player check, so breaks by non-player causes are refused
        // too.
        event.setCanceled(true);
        if (event.getPlayer() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("\u00a7c[Sanctuary] Blocks in the sanctuary are protected."));
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!covers(event.getLevel(), event.getPos())) return;
        event.setCanceled(true);
        // Placing entities that are not server players, such as mobs, are refused without a
        // message.
        if (event.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("\u00a7c[Sanctuary] Blocks in the sanctuary are protected."));
        }
    }
}
