/*
 * Checks SurvivalKernel.step, which advances a state for one key and one run id by exactly one
 * tick. The helpers share one key, run and policy, so a state built by state() is one that step()
 * accepts. Each result carries an outcome, warnings and the next state, or no state when the step
 * is refused.
 */
package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import com.raldelor.ecology.EcologyPolicy;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class SurvivalKernelTest {
    static final UUID RUN = new UUID(3, 4);
    static final SurvivalKernel.Policy POLICY = new SurvivalKernel.Policy(100, 100, 10);
    static final SurvivalKernel.Key KEY = new SurvivalKernel.Key(new UUID(1, 2), EcologyPolicy.Mode.PVE);

    static SurvivalKernel.State state(long tick, int hydration, int strain) {
        return SurvivalKernel.initializeNew(KEY, RUN, POLICY, tick, hydration, strain);
    }

    static SurvivalKernel.Result step(SurvivalKernel.State state, long tick, boolean exempt, int exposure) {
        return SurvivalKernel.step(state, KEY, RUN, POLICY, new SurvivalKernel.Input(tick, exempt, exposure));
    }

    @Test
    void stepsOneTickWithinTheCapsAndWarns() {
        // From hydration 26 and strain -45, one tick at exposure -10 gives 25 and -55: water drops
        // by one and the exposure adds straight to strain.
        SurvivalKernel.Result cold = step(state(5, 26, -45), 6, false, -10);
        assertEquals(state(6, 25, -55), cold.next());
        // Strain 45 plus exposure 5 reaches 50 and sets only the third warning.
        assertEquals(new SurvivalKernel.Warnings(true, true, false), cold.warnings());
        assertEquals(new SurvivalKernel.Warnings(false, false, true), step(state(5, 50, 45), 6, false, 5).warnings());
        // Water stays at 0, and strain clamps at -100 instead of reaching -105.
        assertEquals(state(6, 0, -100), step(state(5, 0, -95), 6, false, -10).next());
        // Strain likewise clamps at 100 on the positive side.
        assertEquals(state(6, 26, 100), step(state(5, 27, 95), 6, false, 10).next());
        // An exempt tick moves only the tick, while water and strain hold.
        assertEquals(state(6, 26, -45), step(state(5, 26, -45), 6, true, 0).next());
        // Hydration above the capacity of 100 is refused at creation.
        assertThrows(IllegalArgumentException.class, () -> state(5, 101, 0));
    }

    @Test
    void refusesRepeatedOrSkippedTicksForeignStatesAndExposureOverBudget() {
        SurvivalKernel.State state = state(5, 50, 0);
        // The input tick must be exactly the state's tick plus one. An equal or lower tick is
        // NON_MONOTONIC_TICK, and 7 after 5 is TICK_GAP.
        assertEquals(SurvivalKernel.Outcome.NON_MONOTONIC_TICK, step(state, 5, false, 0).outcome());
        assertEquals(SurvivalKernel.Outcome.NON_MONOTONIC_TICK, step(state, 4, false, 0).outcome());
        assertEquals(SurvivalKernel.Outcome.TICK_GAP, step(state, 7, false, 0).outcome());
        // Exposure -11 is beyond the per-tick maximum of 10 in size, while -10 was accepted above.
        assertEquals(SurvivalKernel.Outcome.EXPOSURE_OVER_BUDGET, step(state, 6, false, -11).outcome());
        // A different run id makes the state foreign: the step is not accepted and no next state
        // is returned.
        SurvivalKernel.Result foreign = SurvivalKernel.step(state, KEY, new UUID(5, 6), POLICY, new SurvivalKernel.Input(6, false, 0));
        assertFalse(foreign.accepted());
        assertEquals(SurvivalKernel.Outcome.FOREIGN_STATE, foreign.outcome());
        assertNull(foreign.next());
    }
}
