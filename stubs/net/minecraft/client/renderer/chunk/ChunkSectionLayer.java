// Stand-in for Minecraft's ChunkSectionLayer: the layers block geometry is drawn in.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer { SOLID, CUTOUT, TRANSLUCENT }
