// Stand-in (part of the launcher that stands in for the game and NeoForge): the server's data. At server start the
// biome modifiers of the loaded mods' data (data/<namespace>/neoforge/biome_modifier/*.json) are decoded through their
// serializer's codec and applied to each biome; at start and on /reload the biome tags are bound: the vanilla ones,
// then each world data pack's (<world>/datapacks/<pack>/data/<namespace>/tags/worldgen/biome/<name>.json) over them.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mods' own biome tags (data/<namespace>/tags/worldgen/biome in their jars) are never read here,
 * unlike the game, which merges the tags of every enabled pack, mods included. Only pack folders
 * in the world's datapacks folder count here, while the game also reads zipped packs from that
 * folder.
 */
public final class DataPacks {
    private static final Logger LOGGER = LoggerFactory.getLogger("DataPacks");

    private DataPacks() {}

    /** NeoForge's part at server start: each mod's biome modifiers, decoded by type, edit every biome of the server. */
    static void applyBiomeModifiers(MinecraftServer server) {
        List<BiomeModifier> modifiers = new ArrayList<>();
        try {
            // Modifiers come only from the mod roots found on the classpath here. In NeoForge,
            // biome modifiers form a data-pack registry, so a world data pack can also add or
            // override them.
            for (URL toml : Collections.list(DataPacks.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                URI uri = toml.toURI();
                if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException open) {}
                for (Map.Entry<Identifier, JsonObject> file : files(Path.of(uri).getParent().getParent().resolve("data"), "neoforge/biome_modifier").entrySet()) {
                    Identifier type = Identifier.parse(file.getValue().get("type").getAsString());
                    MapCodec<? extends BiomeModifier> codec = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.getOptional(type)
                            .orElseThrow(() -> new IOException("Biome modifier " + file.getKey() + " has the unknown type " + type));
                    try {
                        modifiers.add(codec.codec().parse(JsonOps.INSTANCE, file.getValue()).getOrThrow());
                    } catch (IllegalStateException invalid) {
                        throw new IOException("Biome modifier " + file.getKey() + ": " + invalid.getMessage(), invalid);
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException failure) {
            throw new IllegalStateException("Biome modifiers unreadable: " + failure.getMessage(), failure);
        }
        Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
        biomes.keySet().forEach(id -> biomes.get(id).orElseThrow().value().modifiableBiomeInfo().applyBiomeModifiers(biomes.get(id).orElseThrow(), modifiers));
    }

    /** /reload: the tags are bound again from the data packs (a failure keeps the old ones), then TagsUpdatedEvent. */
    public static void reload(MinecraftServer server) {
        loadTags(server);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad());
    }

    /**
     * Binds the biome tags: the vanilla ones, then each world data pack's in name order (replace drops what came before;
     * values are ids, #tags or {"id", "required"}). A tag whose required entry is missing is left out, as the game does;
     * an unreadable file fails the whole load. The world's packs are selected as file/<pack>.
     */
    static void loadTags(MinecraftServer server) {
        Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
        Map<Identifier, List<String>> entries = new TreeMap<>();
        Biomes.vanillaTags(biomes).forEach((tag, members) -> entries.put(tag.location(),
                new ArrayList<>(members.stream().map(member -> member.unwrapKey().orElseThrow().identifier().toString()).toList())));
        // Each load reselects every pack folder of the world, in name order, as file/<pack>; the
        // game keeps the world's own list of enabled and disabled packs instead.
        List<String> packs = new ArrayList<>(server.getPackRepository().getSelectedIds().stream().filter(id -> !id.startsWith("file/")).toList());
        Path folder = server.getWorldPath(LevelResource.DATAPACK_DIR);
        try (Stream<Path> listed = Files.isDirectory(folder) ? Files.list(folder) : Stream.empty()) {
            for (Path pack : listed.filter(Files::isDirectory).sorted().toList()) {
                packs.add("file/" + pack.getFileName());
                files(pack.resolve("data"), "tags/worldgen/biome").forEach((id, json) -> {
                    List<String> values = entries.computeIfAbsent(id, absent -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) values.add(value.isJsonObject()
                            ? value.getAsJsonObject().get("id").getAsString() + (value.getAsJsonObject().has("required")
                                    && !value.getAsJsonObject().get("required").getAsBoolean() ? "?" : "")
                            : value.getAsString());
                });
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        Map<TagKey<Biome>, List<Holder<Biome>>> bound = new LinkedHashMap<>();
        for (Identifier tag : entries.keySet()) {
            try {
                bound.put(TagKey.create(Registries.BIOME, tag), resolve(tag, entries, biomes, new HashSet<>()));
            } catch (IllegalArgumentException missing) {
                LOGGER.error("Couldn't load tag #{}: {}", tag, missing.getMessage());
            }
        }
        biomes.bindTags(bound);
        server.getPackRepository().setSelected(packs);
    }

    private static List<Holder<Biome>> resolve(Identifier tag, Map<Identifier, List<String>> entries, Registry<Biome> biomes, Set<Identifier> visiting) {
        if (!entries.containsKey(tag) || !visiting.add(tag)) throw new IllegalArgumentException("missing or cyclic reference #" + tag);
        Set<Holder<Biome>> members = new LinkedHashSet<>();
        for (String entry : entries.get(tag)) {
            String name = entry.endsWith("?") ? entry.substring(0, entry.length() - 1) : entry;
            try {
                if (name.startsWith("#")) members.addAll(resolve(Identifier.parse(name.substring(1)), entries, biomes, visiting));
                else members.add(biomes.get(Identifier.parse(name)).orElseThrow(() -> new IllegalArgumentException("missing biome " + name)));
            } catch (IllegalArgumentException missing) {
                if (!entry.endsWith("?")) throw missing;
            }
        }
        visiting.remove(tag);
        return List.copyOf(members);
    }

    /** The JSON files <data>/<namespace>/<kind>/<name>.json by id <namespace>:<name>. */
    private static Map<Identifier, JsonObject> files(Path data, String kind) throws IOException {
        Map<Identifier, JsonObject> files = new TreeMap<>();
        try (Stream<Path> namespaces = Files.isDirectory(data) ? Files.list(data) : Stream.empty()) {
            for (Path namespace : namespaces.toList()) {
                Path root = namespace.resolve(kind);
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> found = Files.walk(root)) {
                    for (Path file : found.filter(path -> path.toString().endsWith(".json")).toList()) {
                        String name = root.relativize(file).toString().replace('\\', '/');
                        try {
                            files.put(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""), name.substring(0, name.length() - 5)),
                                    JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                        } catch (RuntimeException invalid) {
                            throw new IOException("Couldn't read " + file + ": " + invalid.getMessage(), invalid);
                        }
                    }
                }
            }
        }
        return files;
    }
}
