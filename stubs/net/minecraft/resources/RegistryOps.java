// Stand-in for Minecraft's RegistryOps: the ops that decode data with registry access (the stand-in decodes no data maps).
package net.minecraft.resources;

public class RegistryOps<T> {}
