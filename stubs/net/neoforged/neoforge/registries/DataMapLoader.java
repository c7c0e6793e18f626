// Stand-in for NeoForge's DataMapLoader: reads a data map's files, each parsed once with JsonParser as the loader
// does before decoding; the stand-in leaves the decoding out and returns the parsed trees.
package net.neoforged.neoforge.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class DataMapLoader {
    /** The launcher calls it directly (the game, on a data reload). */
    public static <R> List<JsonElement> readData(RegistryOps<JsonElement> ops, DataMapType<R, ?> type, ResourceKey<Registry<R>> registry, List<Resource> resources) {
        List<JsonElement> read = new ArrayList<>();
        for (Resource resource : resources) {
            try (Reader reader = resource.openAsReader()) {
                read.add(JsonParser.parseReader(reader));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return read;
    }
}
