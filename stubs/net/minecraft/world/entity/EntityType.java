// Stand-in for Minecraft's EntityType: a registered factory of entities (two vanilla mobs, as plain Mobs).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER);
    private final EntityFactory<T> factory;
    private final MobCategory category;

    public EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    public MobCategory getCategory() { return category; }

    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category) {
        EntityType<T> type = new EntityType<>(factory, category);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
