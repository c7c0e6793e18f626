// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    /** Set when the client takes the player (Minecraft.joined). */
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override public ClientLevel level() { return (ClientLevel) level; }
}
