/*
 * Replaces the doWorldLoad call inside WorldOpenFlows' createFreshLevel and
 * createLevelFromExistingSettings. The world load then runs inside a WorldCreationScope, opened on
 * the world's real root path and the stem's world data and closed after the load. Before loading,
 * it requires a new-world load on the client thread with no saved world data, and throws
 * otherwise.
 */
package com.raldelor.singleplayer.mixin;

import com.raldelor.singleplayer.WorldCreationScope;

import java.io.IOException;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(WorldOpenFlows.class)
public abstract class ClientFreshWorldMixin {
    /**
     * require, expect and allow set to 2 mean exactly two matching call sites across the two named
     * methods, one per method; injection fails if the count differs.
     */
    @Redirect(
            method = {"createFreshLevel", "createLevelFromExistingSettings"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;doWorldLoad(Lnet/minecraft/world/level/storage/LevelStorageSource$LevelStorageAccess;Lnet/minecraft/server/packs/repository/PackRepository;Lnet/minecraft/server/WorldStem;Ljava/util/Optional;Z)V"),
            require = 2,
            expect = 2,
            allow = 2)
    private void primalrealms$freshCall(Minecraft instance, LevelStorageSource.LevelStorageAccess access,
            PackRepository packRepository, WorldStem worldStem, Optional<GameRules> configuredRules, boolean newWorld)
            throws IOException {
        // Any call that is not a new world, runs off the client thread or finds existing world
        // data is rejected rather than loaded outside the scope.
        if (!newWorld || !instance.isSameThread() || access.hasWorldData()) {
            throw new IllegalStateException("Exact fresh client loader call without saved world data required");
        }
        // toRealPath throws IOException if the root path cannot be resolved; try-with-resources
        // closes the scope whether doWorldLoad returns or throws.
        try (WorldCreationScope ignored = WorldCreationScope.open(
                access.getLevelPath(LevelResource.ROOT).toRealPath(),
                worldStem.worldDataAndGenSettings().data())) {
            // Passing true matches newWorld, since any false value was already rejected above.
            instance.doWorldLoad(access, packRepository, worldStem, configuredRules, true);
        }
    }
}
