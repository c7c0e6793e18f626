// Stand-in for Minecraft's WorldOpenFlows: how the client creates a world and loads it (Minecraft.doWorldLoad) as a
// new world.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.server.WorldStem;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    private final Minecraft minecraft;
    private final LevelStorageSource levelSource;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource levelSource) {
        this.minecraft = minecraft;
        this.levelSource = levelSource;
    }

    /** Makes the world folder and new world data, and loads it as a new world with the vanilla data pack. */
    public void createFreshLevel(String levelId) throws IOException {
        LevelStorageSource.LevelStorageAccess access = levelSource.createAccess(levelId);
        minecraft.doWorldLoad(access, standin.Game.dataPacks(), standin.Game.stem(access.getLevelPath(LevelResource.ROOT)), Optional.empty(), true);
    }

    /** Loads a new world whose settings were made elsewhere (no verb calls it; it is ClientFreshWorldMixin's second target). */
    public void createLevelFromExistingSettings(LevelStorageSource.LevelStorageAccess access, PackRepository packs, WorldStem stem) {
        minecraft.doWorldLoad(access, packs, stem, Optional.empty(), true);
    }
}
