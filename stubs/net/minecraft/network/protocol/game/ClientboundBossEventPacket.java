// Stand-in for Minecraft's ClientboundBossEventPacket: a boss bar to show (its name and progress) or, without a name,
// to remove.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundBossEventPacket(UUID id, Component name, float progress) implements Packet<Object> {}
