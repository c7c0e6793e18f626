// Stand-in for Minecraft's ServerPlayer: a joined player, its connection, permissions, death and respawn.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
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

    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Dimension", level().dimension().identifier().toString());
    }
    public MinecraftServer getServer() { return server; }

    /** Within the world border (the integrated server has no spawn protection). */
    public boolean mayInteract(ServerLevel level, BlockPos pos) { return level.getWorldBorder().isWithinBounds(pos); }

    /** Into another level, the client is sent the new level, as the game does on a dimension change. */
    @Override public void setLevel(Level level) {
        boolean changed = level != this.level;
        super.setLevel(level);
        if (changed && connection != null) connection.send(new ClientboundRespawnPacket(level));
    }

    /** Moves the player at once; into another level, the dimension change is posted before this returns. */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<Relative> relatives, float yaw, float pitch, boolean setCamera) {
        ResourceKey<Level> from = level().dimension();
        setLevel(to);
        setPos(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y, relatives.contains(Relative.Z) ? getZ() + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yaw : yaw);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + pitch : pitch);
        if (from != to.dimension()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, to.dimension()));
        return true;
    }

    /** An operator (op verb) has the owner's command permissions; anyone else none (a world without cheats). */
    public PermissionSet permissions() {
        PermissionLevel level = server.getPlayerList().isOp(getUUID()) ? PermissionLevel.OWNERS : PermissionLevel.ALL;
        return permission -> permission instanceof Permission.HasCommandLevel(PermissionLevel needed) && needed.compareTo(level) <= 0;
    }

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

    /** Takes over from the old entity: game mode, attachments (after death only copyOnDeath ones), then the Clone event. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.gameMode());
        that.copyAttachmentsTo(this, !keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override public String toString() { return "ServerPlayer['" + getGameProfile().name() + "']"; }
}
