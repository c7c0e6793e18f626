// Stand-in for Minecraft's WorldDataAndGenSettings: a world's data and generation settings (the stand-in's levels
// are all flat, so only the data).
package net.minecraft.world.level.storage;

public record WorldDataAndGenSettings(WorldData data) {}
