// Stand-in for Minecraft's ServerPlayer: a joined player, its connection, death and respawn.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) level; }
    public MinecraftServer getServer() { return server; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.systemMessage(message, overlay);
    }

    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }
    public boolean hasDisconnected() { return connection == null || !connection.isAcceptingMessages(); }

    /** Everyone is told, as the game's death message does. */
    @Override protected void die(DamageSource source) {
        Component message = Component.translatable("death.attack." + source.getMsgId(), getGameProfile().name());
        server.getPlayerList().getPlayers().forEach(player -> player.sendSystemMessage(message));
    }

    /** Takes over from the old entity: attachments (after death only copyOnDeath ones), then the Clone event. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        that.copyAttachmentsTo(this, !keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override public String toString() { return "ServerPlayer['" + getGameProfile().name() + "']"; }
}
