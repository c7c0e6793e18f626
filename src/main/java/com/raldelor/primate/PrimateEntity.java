/*
 * Defines a breedable primate whose species and engine are fixed at construction; the engine
 * supplies its food id and entity type and rules on each player use and each birth. A birth runs
 * vanilla breeding inside the engine's decision, with getBreedOffspring recording the child so the
 * decision can see whether it entered the level.
 */
package com.raldelor.primate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A configured primate (one entity type per species): player use and births go through its engine. */
public final class PrimateEntity extends Animal {
    private final PrimateEngine engine;
    private final PrimateEngine.Species species;
    /**
     * Set by getBreedOffspring, which vanilla breeding calls, so spawnChildFromBreeding can check
     * the child it made.
     */
    private AgeableMob offspring;

    PrimateEntity(EntityType<PrimateEntity> type, Level level, PrimateEngine engine, PrimateEngine.Species species) {
        super(type, level);
        this.engine = engine;
        this.species = species;
    }

    public PrimateEngine.Species species() { return species; }
    PrimateEngine engine() { return engine; }

    @Override public boolean isFood(ItemStack stack) {
        // Matches the stack's registry id against the species' configured food id; an empty stack
        // never matches.
        return !stack.isEmpty() && engine.settings(species).food().equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** On the server every player use passes the interaction gate first. */
    @Override protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // On the client the gate is skipped; on the server a player that is not a ServerPlayer
        // fails as well.
        if (level() instanceof ServerLevel && !(player instanceof ServerPlayer server && engine.mayInteract(server, this))) return InteractionResult.FAIL;
        return super.mobInteract(player, hand);
    }

    @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        offspring = engine.type(species).create(level, EntitySpawnReason.BREEDING);
        return offspring;
    }

    /** The birth is decided before the vanilla step runs; a denied birth ends both parents' love. */
    @Override public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        // A partner of another species or engine gets no birth here and keeps its love.
        if (!(partner instanceof PrimateEntity mate) || mate.species != species || mate.engine != engine) return;
        ServerPlayer cause = getLoveCause() != null ? getLoveCause() : mate.getLoveCause();
        ControlledPrimateBirth birth = new ControlledPrimateBirth(species, this, mate, blockPosition(), cause);
        ControlledPrimateBirth.Outcome outcome = engine.birth(level, birth, () -> {
            // Cleared first so a child left from an earlier breeding cannot count as this one.
            offspring = null;
            super.spawnChildFromBreeding(level, partner);
            // True only if vanilla created a child and the level holds that same entity under its
            // UUID.
            return offspring != null && level.getEntity(offspring.getUUID()) == offspring;
        });
        // A HOLD leaves both parents in love.
        if (outcome == ControlledPrimateBirth.Outcome.DENIED) {
            resetLove();
            mate.resetLove();
        }
    }
}
