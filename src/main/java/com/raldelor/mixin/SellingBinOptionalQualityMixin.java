/*
 * Wraps the JsonParser.parseReader call in NeoForge's DataMapLoader.readData, so each data map
 * file's JSON tree passes through SellingBinOptionalQuality.patch before readData goes on with it.
 * The Resource being read and the DataMapType argument are captured as locals, giving the patcher
 * the file's source pack id and the map type's id.
 */
package com.raldelor.mixin;

import com.google.gson.JsonElement;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.raldelor.survival.SellingBinOptionalQuality;

import java.io.Reader;

import net.minecraft.server.packs.resources.Resource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Passes each parsed data map file, with its source pack, data map type and quality_food presence, through the patcher.
 */
@Mixin(value = DataMapLoader.class, remap = false)
public abstract class SellingBinOptionalQualityMixin {
    /**
     * require and expect are 1, and no allow is given, so at least one parseReader call must
     * match.
     */
    @WrapOperation(
        method = "readData(Lnet/minecraft/resources/RegistryOps;Lnet/neoforged/neoforge/registries/datamaps/DataMapType;"
               + "Lnet/minecraft/resources/ResourceKey;Ljava/util/List;)Ljava/util/List;",
        at = @At(value = "INVOKE", target = "Lcom/google/gson/JsonParser;parseReader(Ljava/io/Reader;)Lcom/google/gson/JsonElement;", remap = false),
        require = 1, expect = 1
    )
    private static JsonElement primalrealms$optionalQuality(Reader reader, Operation<JsonElement> operation,
            @Local(ordinal = 0) Resource resource,
            @Local(ordinal = 0, argsOnly = true) DataMapType<?, ?> type) {
        // Parsing always runs first, and a parse exception propagates before the patcher is
        // reached.
        JsonElement value = operation.call(reader);
        // The quality_food load check runs on every file, and whatever patch returns replaces the
        // parsed element, including when it returns the element unchanged.
        return SellingBinOptionalQuality.patch(
            resource.sourcePackId(), type.id().toString(),
            ModList.get().isLoaded("quality_food"), value);
    }
}
