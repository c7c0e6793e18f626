// Stand-in for Minecraft's ConnectionProtocol.
package net.minecraft.network;

public enum ConnectionProtocol { HANDSHAKING, PLAY, STATUS, LOGIN, CONFIGURATION }
