// Stand-in for Minecraft's GameRules: a world's game rules (the stand-in reads none).
package net.minecraft.world.level.gamerules;

public class GameRules {}
