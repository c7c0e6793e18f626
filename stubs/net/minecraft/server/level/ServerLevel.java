// Stand-in for Minecraft's ServerLevel: a server dimension with its players and the entities added to it.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.biome.Biomes;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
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

    /** Stand-in biome layout: in the overworld, jungle west of x=0 and plains east of it; plains elsewhere. */
    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> biome = dimension() == OVERWORLD && pos.getX() < 0 ? Biomes.JUNGLE : Biomes.PLAINS;
        return server.registryAccess().lookupOrThrow(Registries.BIOME).get(biome).orElseThrow();
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** Launcher only: one game tick of this level. */
    public void tick() { gameTime++; }
}
