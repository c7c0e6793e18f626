// Stand-in for Minecraft's ClientboundRespawnPacket: the player is now in this level (the stand-in's client reads the
// server's levels, so the level itself crosses).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.Level;

public record ClientboundRespawnPacket(Level level) implements Packet<Object> {}
