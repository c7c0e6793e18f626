// Stand-in for NeoForge's IPayloadContext: where a payload arrived.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Connection connection();

    PacketListener listener();

    Player player();

    default ConnectionProtocol protocol() { return listener().protocol(); }

    default PacketFlow flow() { return connection().getReceiving(); }

    default CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, connection().mainThread()); }
}
