// Stand-in for Minecraft's PlayerInfo: a tab-list entry (only its type is used).
package net.minecraft.client.multiplayer;

public class PlayerInfo {}
