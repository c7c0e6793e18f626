// Stand-in for Minecraft's ChatFormatting: only the colours this project names.
package net.minecraft;

public enum ChatFormatting { RED, GREEN }
