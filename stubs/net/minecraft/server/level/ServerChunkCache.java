// Stand-in for Minecraft's ServerChunkCache: which chunks of a server level are loaded. Chunks within
// the view distance of a player in the level are loaded; others load by ticket on the level's next
// tick and stay loaded while a ticket holds them. A ticket with a timeout lapses after that many ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;
    private final List<Ticket> tickets = new ArrayList<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    private static final class Ticket {
        final TicketType type; final ChunkPos pos; final int radius;
        final CompletableFuture<ChunkResult<LevelChunk>> future = new CompletableFuture<>();
        long age; boolean loaded;
        Ticket(TicketType type, ChunkPos pos, int radius) { this.type = type; this.pos = pos; this.radius = radius; }
        boolean covers(int x, int z) { return loaded && Math.abs(x - pos.x()) <= radius && Math.abs(z - pos.z()) <= radius; }
    }

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        Ticket ticket = new Ticket(type, pos, radius);
        tickets.add(ticket);
        return ticket.future;
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (Ticket ticket : tickets)
            if (ticket.type.equals(type) && ticket.pos.equals(pos) && ticket.radius == radius) { tickets.remove(ticket); return; }
    }

    /** The chunk if it is loaded now; never loads one. */
    public LevelChunk getChunkNow(int x, int z) {
        boolean loaded = tickets.stream().anyMatch(ticket -> ticket.covers(x, z)) || level.players().stream().anyMatch(player ->
                Math.abs((player.blockPosition().getX() >> 4) - x) <= VIEW_DISTANCE && Math.abs((player.blockPosition().getZ() >> 4) - z) <= VIEW_DISTANCE);
        if (!loaded) { chunks.remove(new ChunkPos(x, z)); return null; }
        return chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(level, pos));
    }

    /** Launcher only (the level's tick): loads what new tickets ask for and lets lapsed tickets go. */
    public void tick() {
        tickets.removeIf(ticket -> ticket.type.timeout() > 0 && ++ticket.age > ticket.type.timeout());
        for (Ticket ticket : tickets) {
            if (ticket.loaded) continue;
            ticket.loaded = true;
            ticket.future.complete(ChunkResult.of(getChunkNow(ticket.pos.x(), ticket.pos.z())));
        }
    }
}
