/*
 * Decodes a list of biome ids and spawn rows from data. During the ADD phase it appends each row
 * whose entity type is registered to a listed biome's spawn settings. All range checks happen at
 * decode time in the codecs, so modify adds none of its own. codec() returns the registered
 * serializer, so encoding uses the same bounds.
 */
package com.raldelor.ecology;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Adds natural-spawn rows to the listed biomes, with every number bounded by the codec: at most 64
 * biomes and 8 rows, weight 1..100, group size 1..4 with min <= max. A row whose entity type is not
 * registered (a species left unconfigured) adds nothing, so the data file loads either way.
 */
public record PrimalSpawnBiomeModifier(List<Identifier> biomes, List<Spawn> spawners) implements BiomeModifier {
    public record Spawn(Identifier type, int weight, int minCount, int maxCount) {
        /**
         * The field ranges are checked first. The validate step then rejects a row such as
         * minCount 3 with maxCount 2, which each field alone would accept.
         */
        static final Codec<Spawn> CODEC = RecordCodecBuilder.<Spawn>mapCodec(spawn -> spawn.group(
                Identifier.CODEC.fieldOf("type").forGetter(Spawn::type),
                Codec.intRange(1, 100).fieldOf("weight").forGetter(Spawn::weight),
                Codec.intRange(1, 4).fieldOf("minCount").forGetter(Spawn::minCount),
                Codec.intRange(1, 4).fieldOf("maxCount").forGetter(Spawn::maxCount)).apply(spawn, Spawn::new))
                .validate(spawn -> spawn.minCount() <= spawn.maxCount() ? DataResult.success(spawn)
                        : DataResult.error(() -> "minCount exceeds maxCount for " + spawn.type()))
                .codec();
    }

    public static final MapCodec<PrimalSpawnBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(modifier -> modifier.group(
            Identifier.CODEC.listOf(1, 64).fieldOf("biomes").forGetter(PrimalSpawnBiomeModifier::biomes),
            Spawn.CODEC.listOf(1, 8).fieldOf("spawners").forGetter(PrimalSpawnBiomeModifier::spawners))
            .apply(modifier, PrimalSpawnBiomeModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // A biome whose holder has no key counts as unlisted and is skipped.
        if (phase != Phase.ADD || !biome.unwrapKey().map(key -> biomes.contains(key.identifier())).orElse(false)) return;
        for (Spawn spawn : spawners) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(spawn.type());
            // The registration check alone decides whether the looked-up type is used;
            // unregistered rows add nothing.
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(spawn.type())) continue;
            // The row goes into the category that the entity type itself reports, so the data file
            // chooses only the weight and the group size.
            builder.getMobSpawnSettings().addSpawn(type.getCategory(), spawn.weight(),
                    new MobSpawnSettings.SpawnerData(type, spawn.minCount(), spawn.maxCount()));
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() { return PrimalSpawnRegistration.BOUNDED.get(); }
}
