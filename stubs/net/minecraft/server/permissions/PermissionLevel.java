// Stand-in for Minecraft's PermissionLevel: the command levels, lowest first.
package net.minecraft.server.permissions;

public enum PermissionLevel { ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS }
