// Stand-in for Minecraft's WorldStem: what a world is loaded with: its registries (the biomes and the world's level
// stems) and its data.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.WorldDataAndGenSettings;

public record WorldStem(RegistryAccess.Frozen registries, WorldDataAndGenSettings worldDataAndGenSettings) {}
