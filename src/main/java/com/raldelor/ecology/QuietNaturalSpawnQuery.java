package com.raldelor.ecology;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** Asks the habitat runtime about one natural spawn in a dimension that has QUIET rules. */
public final class QuietNaturalSpawnQuery {
    private QuietNaturalSpawnQuery() {}

    /** HOLD unless the spawn is in a level of this server and the runtime answers for its block. */
    public static QuietNaturalSpawnPolicy.Decision inspect(MinecraftServer server, HabitatRuntime runtime, FinalizeSpawnEvent event) {
        if (server == null || runtime == null || event == null || !(event.getLevel() instanceof ServerLevel level)
                || level.getServer() != server) {
            return QuietNaturalSpawnPolicy.Decision.HOLD;
        }
        Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        HabitatRuntime.Answer answer = runtime.queryBatch(List.of(new MinecraftHabitatQuery.Position(
                level.dimension(), BlockPos.containing(event.getX(), event.getY(), event.getZ()))));
        return answer.hold() ? QuietNaturalSpawnPolicy.Decision.HOLD : QuietNaturalSpawnPolicy.decide(
                answer.metadata(), type == null ? null : HabitatRegistry.Id.parse(type.toString()));
    }
}
