// Stand-in for Minecraft's ContextKey: a parameter of a loot context.
package net.minecraft.util.context;

public class ContextKey<T> {}
