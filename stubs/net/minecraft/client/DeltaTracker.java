// Stand-in for Minecraft's DeltaTracker (only its type is used).
package net.minecraft.client;

public interface DeltaTracker {}
