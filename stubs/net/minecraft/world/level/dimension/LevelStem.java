// Stand-in for Minecraft's LevelStem: a dimension's type and generator (the stand-in's are all flat).
package net.minecraft.world.level.dimension;

public record LevelStem() {}
