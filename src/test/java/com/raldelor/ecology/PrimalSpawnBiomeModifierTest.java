package com.raldelor.ecology;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import org.junit.jupiter.api.Test;

class PrimalSpawnBiomeModifierTest {
    @Test
    void dataFileDecodesAndTheCodecKeepsItsBounds() throws Exception {
        JsonObject file = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
                "/data/primalrealms/neoforge/biome_modifier/primate_spawns.json"))).getAsJsonObject();
        assertEquals("primalrealms:bounded_spawns", file.remove("type").getAsString());
        PrimalSpawnBiomeModifier primates = PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, file).getOrThrow();
        assertEquals(new PrimalSpawnBiomeModifier.Spawn(Identifier.parse("primalrealms:gorilla"), 2, 1, 2), primates.spawners().get(1));

        EntityType.COW.getClass();
        PrimalSpawnBiomeModifier cows = new PrimalSpawnBiomeModifier(List.of(Identifier.parse("minecraft:plains")),
                List.of(new PrimalSpawnBiomeModifier.Spawn(Identifier.parse("minecraft:cow"), 5, 1, 3), primates.spawners().getFirst()));
        JsonElement encoded = PrimalSpawnBiomeModifier.CODEC.codec().encodeStart(JsonOps.INSTANCE, cows).getOrThrow();
        assertEquals(cows, PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, encoded).getOrThrow());
        ModifiableBiomeInfo.BiomeInfo.Builder plains = new ModifiableBiomeInfo.BiomeInfo.Builder();
        cows.modify(new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.parse("minecraft:plains")), new Biome(0.8F)),
                BiomeModifier.Phase.ADD, plains);
        assertEquals(List.of(5), plains.getMobSpawnSettings().getSpawner(MobCategory.CREATURE).stream().map(row -> row.weight()).toList());

        for (String bound : List.of("\"weight\":5", "\"minCount\":1", "\"maxCount\":3")) {
            JsonElement broken = JsonParser.parseString(encoded.toString().replace(bound, bound.replaceAll("\\d", "0")));
            assertTrue(PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, broken).isError(), bound);
        }
        assertTrue(PrimalSpawnBiomeModifier.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(
                encoded.toString().replace("\"maxCount\":3", "\"maxCount\":1").replace("\"minCount\":1,\"maxCount\":1", "\"minCount\":2,\"maxCount\":1"))).isError());
    }
}
