package com.raldelor.survival;

import com.raldelor.ecology.EcologyPolicy;

import java.util.Objects;
import java.util.UUID;

/**
 * Per-player, per-realm hydration and strain state machine. An accepted step moves exactly one
 * tick: hydration falls by one unless the player is exempt, and strain moves by the tick's signed
 * exposure (negative cold, positive heat). Both stay within the policy's capacities.
 */
public final class SurvivalKernel {
    public record Policy(int hydrationCapacity, int strainCapacity, int maxExposurePerTick) {
        public Policy {
            if (hydrationCapacity < 1 || strainCapacity < 1 || maxExposurePerTick < 1 || maxExposurePerTick > strainCapacity) {
                throw new IllegalArgumentException("Positive survival capacities required");
            }
        }
    }

    public record Key(UUID player, EcologyPolicy.Mode realm) {
        public Key {
            Objects.requireNonNull(player, "player required");
            if (realm == null || realm == EcologyPolicy.Mode.UNKNOWN) throw new IllegalArgumentException("Enrolled realm required");
        }
    }

    /** runtime is the server run the state was last stepped or rebased in (SurvivalServerClock). */
    public record State(Key key, UUID runtime, Policy policy, long lastTick, int hydration, int strain) {
        public State {
            Objects.requireNonNull(key, "key required");
            Objects.requireNonNull(runtime, "runtime required");
            Objects.requireNonNull(policy, "policy required");
            if (lastTick < 0L || hydration < 0 || hydration > policy.hydrationCapacity()
                    || Math.abs((long) strain) > policy.strainCapacity()) {
                throw new IllegalArgumentException("Survival state outside policy bounds");
            }
        }
    }

    public record Input(long tick, boolean exempt, int exposurePerTick) {}

    public enum Outcome { STEPPED, FOREIGN_STATE, NON_MONOTONIC_TICK, TICK_GAP, EXPOSURE_OVER_BUDGET }

    public record Warnings(boolean thirst, boolean cold, boolean heat) {}

    /** A refused step carries no next state and no warnings. */
    public record Result(boolean accepted, Outcome outcome, State next, Warnings warnings) {}

    private SurvivalKernel() {}

    public static State initializeNew(Key key, UUID runtime, Policy policy, long tick, int hydration, int strain) {
        return new State(key, runtime, policy, tick, hydration, strain);
    }

    public static Result step(State state, Key key, UUID runtime, Policy policy, Input input) {
        Outcome refused = !state.key().equals(key) || !state.runtime().equals(runtime) || !state.policy().equals(policy)
                ? Outcome.FOREIGN_STATE
                : input.tick() <= state.lastTick() ? Outcome.NON_MONOTONIC_TICK
                : input.tick() - state.lastTick() != 1L ? Outcome.TICK_GAP
                : Math.abs((long) input.exposurePerTick()) > policy.maxExposurePerTick() ? Outcome.EXPOSURE_OVER_BUDGET
                : null;
        if (refused != null) return new Result(false, refused, null, null);
        int hydration = input.exempt() ? state.hydration() : Math.max(0, state.hydration() - 1);
        long strain = input.exempt() ? state.strain() : (long) state.strain() + input.exposurePerTick();
        strain = Math.max(-policy.strainCapacity(), Math.min(policy.strainCapacity(), strain));
        State next = new State(key, runtime, policy, input.tick(), hydration, (int) strain);
        // Warnings start at a quarter of the water left and at half the strain capacity either way.
        return new Result(true, Outcome.STEPPED, next, new Warnings(
                hydration * 4L <= policy.hydrationCapacity(),
                strain * 2L <= -policy.strainCapacity(),
                strain * 2L >= policy.strainCapacity()));
    }
}
