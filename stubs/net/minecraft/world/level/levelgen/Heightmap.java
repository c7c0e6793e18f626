// Stand-in for Minecraft's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** The stand-in has neither leaves nor fluids, so its one kind counts every block that stops motion. */
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
