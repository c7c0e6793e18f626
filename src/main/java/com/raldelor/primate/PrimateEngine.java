package com.raldelor.primate;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The configured primates: their entity types and settings, and the gates every player use, birth
 * and natural add of one passes. Built once per process by ConfiguredPrimateBootstrap.
 */
public final class PrimateEngine {
    public enum Species {
        CAPUCHIN_MONKEY, GORILLA;

        /** The entity path and config key, e.g. capuchin_monkey. */
        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    /** The spawn rule of the primates' entity types. */
    public interface SpawnGate { boolean permits(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos); }
    /** Whether a player may use (feed, breed) a primate. */
    public interface InteractionGate { boolean permits(ServerPlayer player, PrimateEntity primate); }
    /** Whether the player whose feeding put the parents in love may still have their baby born. */
    public interface BirthGate { boolean permits(ServerPlayer cause, ControlledPrimateBirth birth); }
    public interface BirthExecutor {
        ControlledPrimateBirth.Outcome perform(ServerLevel level, ControlledPrimateBirth birth, ControlledPrimateBirth.Breeding breeding);
    }

    private final PrimateSpeciesConfig config;
    private final InteractionGate interactions;
    private final BirthGate births;
    final Map<Species, Supplier<EntityType<PrimateEntity>>> types = new EnumMap<>(Species.class);
    private volatile BirthExecutor executor;
    private volatile Function<ServerLevel, PrimateNaturalCoordinator> natural;

    PrimateEngine(PrimateSpeciesConfig config, InteractionGate interactions, BirthGate births) {
        this.config = Objects.requireNonNull(config);
        this.interactions = Objects.requireNonNull(interactions);
        this.births = Objects.requireNonNull(births);
    }

    /** Bound once; until then every birth answers HOLD. */
    public synchronized void bindBirthExecutor(BirthExecutor executor) {
        if (this.executor != null) throw new IllegalStateException("Primate birth executor already bound");
        this.executor = Objects.requireNonNull(executor);
    }

    public EntityType<PrimateEntity> type(Species species) { return types.get(species).get(); }

    public Optional<Species> species(EntityType<?> type) {
        for (Species species : Species.values()) if (type(species) == type) return Optional.of(species);
        return Optional.empty();
    }

    PrimateSpeciesConfig.Species settings(Species species) { return config.species().get(species); }

    boolean mayInteract(ServerPlayer player, PrimateEntity primate) { return interactions.permits(player, primate); }

    /** A player-bred birth is DENIED once its player may no longer; then the bound executor decides. */
    ControlledPrimateBirth.Outcome birth(ServerLevel level, ControlledPrimateBirth birth, ControlledPrimateBirth.Breeding breeding) {
        if (birth.cause() != null && !births.permits(birth.cause(), birth)) return ControlledPrimateBirth.Outcome.DENIED;
        BirthExecutor bound = executor;
        return bound == null ? ControlledPrimateBirth.Outcome.HOLD : bound.perform(level, birth, breeding);
    }

    /** Natural adds go to the coordinator of the started natural population; HOLD without one. */
    public ControlledPrimateNaturalAdd.Outcome admitNatural(ServerLevel level, ControlledPrimateNaturalAdd add) {
        Function<ServerLevel, PrimateNaturalCoordinator> source = natural;
        PrimateNaturalCoordinator coordinator = source == null ? null : source.apply(level);
        return coordinator == null ? ControlledPrimateNaturalAdd.Outcome.HOLD : coordinator.admitNatural(level, add);
    }

    synchronized void bindNaturalAdds(Function<ServerLevel, PrimateNaturalCoordinator> source) {
        if (natural != null) throw new IllegalStateException("Primate natural adds already bound");
        natural = Objects.requireNonNull(source);
    }

    synchronized void unbindNaturalAdds(Function<ServerLevel, PrimateNaturalCoordinator> source) {
        if (natural == source) natural = null;
    }
}
