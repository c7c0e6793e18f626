// Stand-in for Minecraft's BlockModelRotation: the stand-in bakes models unrotated only.
package net.minecraft.client.renderer.block.dispatch;

public enum BlockModelRotation { IDENTITY }
