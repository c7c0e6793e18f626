// Stand-in for Minecraft's ContextKeySet: a kind of loot context.
package net.minecraft.util.context;

public class ContextKeySet {}
