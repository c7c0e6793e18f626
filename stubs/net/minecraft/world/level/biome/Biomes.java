// Stand-in for Minecraft's Biomes: a few vanilla biome keys, and (launcher side) a small plain biome
// registry with a few vanilla tags that each stand-in server gets as its data-driven biome catalog.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> SPARSE_JUNGLE = key("sparse_jungle");
    public static final ResourceKey<Biome> BAMBOO_JUNGLE = key("bamboo_jungle");

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }

    /** Launcher only: a server's biome registry, tags #minecraft:is_jungle, #minecraft:is_forest and #minecraft:is_overworld bound. */
    public static Registry<Biome> standIn() {
        Registry<Biome> registry = new Registry<>(Registries.BIOME);
        // The vanilla base temperatures, in the same order.
        float[] temperatures = {0.8F, 0.7F, 2.0F, 0.95F, 0.95F, 0.95F};
        List<ResourceKey<Biome>> keys = List.of(PLAINS, FOREST, DESERT, JUNGLE, SPARSE_JUNGLE, BAMBOO_JUNGLE);
        keys.forEach(key -> registry.register(key.identifier(), new Biome(temperatures[keys.indexOf(key)])));
        registry.freeze();
        registry.bindTags(vanillaTags(registry));
        return registry;
    }

    /** Launcher only: the vanilla data's biome tags over such a registry. */
    public static Map<TagKey<Biome>, List<Holder<Biome>>> vanillaTags(Registry<Biome> registry) {
        List<Holder<Biome>> all = registry.keySet().stream().<Holder<Biome>>map(id -> registry.get(id).orElseThrow()).toList();
        return Map.of(tag("is_jungle"), all.subList(3, 6), tag("is_forest"), all.subList(1, 2), tag("is_overworld"), all);
    }

    private static TagKey<Biome> tag(String name) { return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }

    private Biomes() {}
}
