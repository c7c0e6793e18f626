// Stand-in for Minecraft's EntityType: a registered entity kind with its factory and category (two vanilla mobs, as
// plain Mobs); the size is plain.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> COW = register("cow", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Mob> ZOMBIE = register("zombie", Builder.of(Mob::new, MobCategory.MONSTER));
    private final EntityFactory<T> factory;
    private final MobCategory category;

    private EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return type;
    }

    @FunctionalInterface public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, category); }
    }
}
