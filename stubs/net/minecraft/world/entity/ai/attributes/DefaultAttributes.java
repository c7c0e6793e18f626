// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private static final AttributeSupplier LIVING = Mob.createMobAttributes().build();

    /**
     * A null or unregistered type falls back to plain mob attributes here, whereas Minecraft's
     * lookup has no such fallback.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) { return type == null ? LIVING : SUPPLIERS.getOrDefault(type, LIVING); }
    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    /** Launcher only: what EntityAttributeCreationEvent collected. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
