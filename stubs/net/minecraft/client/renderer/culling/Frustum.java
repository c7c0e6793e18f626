// Stand-in for Minecraft's Frustum: the stand-in sees everything.
package net.minecraft.client.renderer.culling;

public class Frustum {}
