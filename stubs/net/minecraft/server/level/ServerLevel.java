// Stand-in for Minecraft's ServerLevel: a server dimension with its players, entities, chunks, biomes and weather.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }

    /** Adds an entity unless its UUID is already present or EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (getEntity(entity.getUUID()) != null
                || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    /** The chunk, made at once if it is not loaded (the stand-in's blocks are there either way). */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
        net.minecraft.world.level.chunk.LevelChunk chunk = chunkSource.getChunkNow(x, z);
        return chunk != null ? chunk : new net.minecraft.world.level.chunk.LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z));
    }
    public boolean hasChunk(int x, int z) { return chunkSource.getChunkNow(x, z) != null; }

    /** The world's spawn: where players join, in the overworld. */
    public LevelData.RespawnData getRespawnData() { return new LevelData.RespawnData(new GlobalPos(OVERWORLD, new BlockPos(0, getMinY() + 4, 0)), 0, 0); }

    /** The entities (players and those added) whose box meets the given one, but the excepted one. */
    public List<Entity> getEntities(Entity except, AABB box) {
        return java.util.stream.Stream.concat(players().stream(), entities.values().stream().filter(entity -> !entity.isRemoved()))
                .filter(entity -> entity != except && entity.getBoundingBox().intersects(box)).map(Entity.class::cast).toList();
    }

    /** Stand-in biome layout: in the overworld, jungle west of x=0 and plains east of it; plains elsewhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> biome = dimension() == OVERWORLD && pos.getX() < 0 ? Biomes.JUNGLE : Biomes.PLAINS;
        return server.registryAccess().lookupOrThrow(Registries.BIOME).get(biome).orElseThrow();
    }

    public BiomeManager getBiomeManager() { return new BiomeManager((x, y, z) -> getBiome(new BlockPos(x << 2, y << 2, z << 2))); }

    /** As the game's weather cycle, only a level that can have weather takes it. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining && canHaveWeather();
        this.thundering = thundering && canHaveWeather();
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** Launcher only: one game tick of this level. */
    public void tick() {
        gameTime++;
        chunkSource.tick();
    }
}
