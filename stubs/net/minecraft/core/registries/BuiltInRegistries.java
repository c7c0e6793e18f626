// Stand-in for Minecraft's BuiltInRegistries: the static registries, found by name for deferred registration.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class BuiltInRegistries {
    private static final Map<Identifier, Registry<?>> ROOT = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, new DefaultedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final Registry<Potion> POTION = add(Registries.POTION);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    // NeoForge's own (NeoForgeRegistries), posted after the vanilla ones.
    private static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = add(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
    private static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS = add(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS);

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key) { return add(key, new Registry<>(key)); }

    private static synchronized <T, R extends Registry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        // A second registry with the same name silently replaces the first; Minecraft's root
        // registry throws on a duplicate.
        ROOT.put(key.identifier(), registry);
        return registry;
    }

    /** The static registry with this key, or null when it is not a built-in one. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> find(ResourceKey<? extends Registry<T>> key) { return (Registry<T>) ROOT.get(key.identifier()); }

    /** In registration order, as the loader posts RegisterEvent. */
    public static synchronized List<Registry<?>> all() { return new ArrayList<>(ROOT.values()); }

    private BuiltInRegistries() {}
}
