// Stand-in for Minecraft's EntityType: a registered entity kind with its factory, category and size (three vanilla
// mobs: the cow and the pig, the entity registry's default, plain Mobs, the zombie a Monster).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> COW = register("cow", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Mob> PIG = register("pig", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.monster.Monster> ZOMBIE = register("zombie", Builder.of(net.minecraft.world.entity.monster.Monster::new, MobCategory.MONSTER));
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    /**
     * The reason is ignored and an entity is always made; the game returns null when the type is
     * not enabled by the level's feature flags.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }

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
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F, 1.8F * 0.85F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        /** The eyes are at 85% of the height, as for most mobs. */
        public Builder<T> sized(float width, float height) {
            dimensions = new EntityDimensions(width, height, height * 0.85F);
            return this;
        }

        /**
         * The key is unused here; the game takes the type's description id and loot table from it.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, category, dimensions); }
    }
}
