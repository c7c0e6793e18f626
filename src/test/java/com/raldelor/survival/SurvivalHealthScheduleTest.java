/*
 * Pins SurvivalHealthSchedule.decide, which takes a policy, a cursor and one tick's input and
 * returns the next cursor, a damage amount and a reason. The decide helper always starts from
 * cursor 0. From there, tick 39 is not yet due and tick 40 is.
 */
package com.raldelor.survival;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SurvivalHealthScheduleTest {
    static final SurvivalHealthSchedule.Policy POLICY = new SurvivalHealthSchedule.Policy(10, -50, 50);

    static SurvivalHealthSchedule.Decision decide(long tick, int hydration, int strain, boolean pause, Boolean enabled) {
        return SurvivalHealthSchedule.decide(POLICY, new SurvivalHealthSchedule.Cursor(0),
                new SurvivalHealthSchedule.Input(tick, hydration, strain, pause, enabled, true));
    }

    @Test
    void hurtsOnceAnIntervalForTheFirstConditionMet() {
        // At tick 39 with hydration at the limit of 10, the reason is already THIRST, but no
        // damage is dealt and the cursor stays at 0.
        assertEquals(new SurvivalHealthSchedule.Decision(new SurvivalHealthSchedule.Cursor(0), 0.0F, SurvivalHealthSchedule.Reason.THIRST),
                decide(39, 10, 0, false, true));
        // At tick 40 both thirst and cold hold, and thirst wins as the first condition checked;
        // one point of damage is dealt and the cursor moves to 40.
        assertEquals(new SurvivalHealthSchedule.Decision(new SurvivalHealthSchedule.Cursor(40), 1.0F, SurvivalHealthSchedule.Reason.THIRST),
                decide(40, 10, -60, false, true));
        // With hydration 11, just above the limit, strain -50 counts as cold and 50 as heat, so
        // both bounds are inclusive.
        assertEquals(SurvivalHealthSchedule.Reason.COLD, decide(40, 11, -50, false, true).reason());
        assertEquals(SurvivalHealthSchedule.Reason.HEAT, decide(40, 11, 50, false, true).reason());
        // Strain 49 meets no condition: no damage is dealt, yet the cursor still moves to 40.
        assertEquals(new SurvivalHealthSchedule.Decision(new SurvivalHealthSchedule.Cursor(40), 0.0F, SurvivalHealthSchedule.Reason.NONE),
                decide(40, 11, 49, false, true));
    }

    @Test
    void graceDisabledOrUnsteppedTicksRestartTheWait() {
        // A paused tick moves the cursor to the current tick without damage, which restarts the
        // wait.
        assertEquals(new SurvivalHealthSchedule.Decision(new SurvivalHealthSchedule.Cursor(40), 0.0F, SurvivalHealthSchedule.Reason.PAUSED),
                decide(40, 0, 0, true, true));
        // Enabled false, or the last input flag false, also gives no damage.
        assertEquals(0.0F, decide(40, 0, 0, false, false).damage());
        assertEquals(0.0F, SurvivalHealthSchedule.decide(POLICY, new SurvivalHealthSchedule.Cursor(0),
                new SurvivalHealthSchedule.Input(40, 0, 0, false, true, false)).damage());
        // A null enabled flag is refused, as is a cursor already past the input tick.
        assertThrows(IllegalArgumentException.class, () -> decide(40, 0, 0, false, null));
        assertThrows(IllegalArgumentException.class, () -> SurvivalHealthSchedule.decide(POLICY, new SurvivalHealthSchedule.Cursor(41),
                new SurvivalHealthSchedule.Input(40, 0, 0, false, true, true)));
    }
}
