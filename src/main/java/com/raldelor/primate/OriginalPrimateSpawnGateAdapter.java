/*
 * Spawn rule for the primates. Natural and chunk-generation spawns pass only when every check
 * holds, in order: engine and context are present, the type is a primate, the level belongs to the
 * context's server, the call runs on that server's thread, and the habitat runtime matches that
 * server and catalog. A single-position habitat query must then return one unheld result with a
 * FRIENDLY rule listing the entity, and the natural population must commit the add. Any failure
 * denies.
 */
package com.raldelor.primate;

import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.HabitatRuntime;
import com.raldelor.ecology.MinecraftHabitatQuery;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The spawn rule of the original primates. Natural and world-generation spawns need the live
 * habitat to hold a FRIENDLY rule listing the primate at the position, and the natural population
 * to admit one more there; it fails closed. Other spawn reasons (spawners) are left to vanilla.
 */
public final class OriginalPrimateSpawnGateAdapter implements PrimateEngine.SpawnGate {
    /**
     * One supplier yields server, runtime and catalog together, so a call checks all three from
     * the same snapshot.
     */
    public record Context(MinecraftServer server, HabitatRuntime runtime, HabitatRegistry.CatalogSource catalog) {}

    /**
     * Both suppliers are read on every call and may return null, for example before start, which
     * denies the spawn.
     */
    private final Supplier<PrimateEngine> engine;
    private final Supplier<Context> context;

    public OriginalPrimateSpawnGateAdapter(Supplier<PrimateEngine> engine, Supplier<Context> context) {
        this.engine = Objects.requireNonNull(engine);
        this.context = Objects.requireNonNull(context);
    }

    @Override public boolean permits(EntityType<?> type, ServerLevelAccessor accessor, EntitySpawnReason reason, BlockPos pos) {
        // The reason check comes first, so spawners and other reasons pass even before the engine
        // exists.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
        PrimateEngine primates = engine.get();
        Context current = context.get();
        if (primates == null || current == null || accessor == null || pos == null) return false;
        Optional<PrimateEngine.Species> species = primates.species(type);
        ServerLevel level = accessor.getLevel();
        if (species.isEmpty() || level == null || level.getServer() != current.server() || !current.server().isSameThread()
                || !current.runtime().matches(current.server(), current.catalog())) return false;
        // The batch holds one position, so exactly one result is expected back.
        HabitatRuntime.Answer answer = current.runtime().queryBatch(List.of(new MinecraftHabitatQuery.Position(level.dimension(), pos)));
        // The type's registry name, as namespace:path, is what a rule's entity list must contain.
        HabitatRegistry.Id entity = HabitatRegistry.Id.parse(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        // The population is asked to admit the spawn only after the habitat rule has passed. Both
        // HOLD and DENIED from admitNatural deny the spawn.
        return !answer.hold() && answer.metadata() != null && answer.metadata().results().size() == 1
                && answer.metadata().results().getFirst().rules().stream().anyMatch(rule -> "FRIENDLY".equals(rule.category()) && rule.entities().contains(entity))
                && primates.admitNatural(level, new ControlledPrimateNaturalAdd(species.get(), pos)) == ControlledPrimateNaturalAdd.Outcome.COMMITTED;
    }
}
